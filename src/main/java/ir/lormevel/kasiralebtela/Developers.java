/*
 * Counts how many times the service has been started, stored as "opened" in default shared
 * preferences. When that count is a Fibonacci number greater than 7, it posts a notification that
 * opens a website.
 */
package ir.lormevel.kasiralebtela;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

public class Developers extends IntentService {

    public Developers() {
        super("mj.ghadir.showadnotify.Developers");
    }
    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences shp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        /*değişkenler*/
        int j=shp.getInt("opened",0)+1;
        // The incremented count is committed before the check, so every start advances it even
        // when no notification is posted.
        SharedPreferences.Editor editor=shp.edit();
        editor.putInt("opened",j);
        editor.commit();
        int i=0;
        int n0 = 0;
        int n1 = 1;


        /*fibonaci*/
        while(i<j&&j>7)
        {
            // Steps through 1, 2, 3, 5, 8, 13 and so on until reaching at least j. For j = 8 it
            // stops at 8 and notifies; for j = 9 it overshoots to 13 and does not. For j up to 7
            // the loop is skipped and i stays 0.
            i=n0+n1;
            n0=n1;
            n1=i;
        }

        if(i==j)
        {
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://publisher.example"));

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher).setContentIntent(contentIntent)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("برای دیدن سایت ما لمس کنید");
            // With the fixed id 1022, a later notification replaces an earlier one still showing.
            mNotificationManager.notify(1022, mBuilder.build());
        }
    }
}
