/*
 * Fetches the current ad as JSON through an HTTP form POST and acts on it once per ad id. The
 * response's MetaDataID is compared with the "id" stored in default shared preferences. A new id
 * with OwnerID 4 becomes a notification whose tap opens the Comment field as a link, while any
 * other OwnerID launches the Ads screen with the fields passed as extras. The id is saved in both
 * paths, which keeps the same ad from being shown again on the next run.
 */
package ir.lormevel.kasiralebtela;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseService extends IntentService {


    public AdvertiseService() {
        super("ir.lormevel.kasiralebtela.AdvertiseService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {

        // These defaults stay in place when the request or parsing fails; a metadataID of 0 then
        // skips all the work below.
        int metadataID=0,OwnerID=0;
        String Title=null,Comment=null,Tafsir=null;
        String url = "https://core.publisher.example/ads/GetTablighat";

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);

        if(isOnline(this))
        {
            try{
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // The form carries an app id and a security code as its only parameters.
                nameValuePairs.add(new BasicNameValuePair("appid", "YOUR_APP_ID"));
                nameValuePairs.add(new BasicNameValuePair("scode", "YOUR_SECURITY_CODE"));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                String resp = EntityUtils.toString(response.getEntity());

                // Fields are read in order, so a JSONException part way through keeps the values
                // already read and leaves the rest at their defaults.
                JSONObject jOb1 = new JSONObject(resp);
                Title=jOb1.getString("Title");
                OwnerID=jOb1.getInt("OwnerID");
                Tafsir= jOb1.getString("Tafsir");
                metadataID= jOb1.getInt("MetaDataID");
                Comment= jOb1.getString("Comment");

            } catch (ClientProtocolException e) {
                e.printStackTrace();

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();

            }catch (IOException e) {

                e.printStackTrace();

            }
            catch(JSONException e) {

            }

            SharedPreferences shp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            // Only a positive id counts as an ad; 0 is both the failure default and the stored
            // default.
            if(metadataID>0)
            {
                try
                {
                    // Compares with the id of the last ad acted on. For example, a stored 7 and a
                    // received 7 does nothing, while a received 8 acts and stores 8.
                    if(metadataID!=shp.getInt("id",0))
                    {
                        // OwnerID 4 means a notification. Other values are passed to Ads as its
                        // type, where 1 is video, 2 is image and 3 is HTML.
                        if(OwnerID==4)
                        {
                            //notification
                            createNotification(Comment);
                            shp.edit().putInt("id", metadataID).commit();
                        }
                        else
                        {
                            Intent i = new Intent(this,Ads.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            i.putExtra("title",Title);
                            i.putExtra("type",OwnerID);
                            // In the Ads screen, Tafsir becomes the media link and Comment the
                            // HTML body.
                            i.putExtra("link",Tafsir);
                            i.putExtra("comment",Comment);

                            try
                            {
                                // Pauses the worker thread for 10 seconds before launching; wait
                                // requires holding this monitor.
                                synchronized (this)
                                {
                                    wait(10000);
                                }
                            }
                            catch(InterruptedException ex)
                            {
                                Log.i("okok", "errrrrrrrrrrrrrrrror0");
                            }

                            // commit writes synchronously, so the id is stored before the screen
                            // is started.
                            SharedPreferences.Editor editor = shp.edit();
                            editor.putInt("id", metadataID);
                            editor.commit();
                            startActivity(i);
                        }
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }

        }

    }
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    /**
     * Posts a tappable notification that opens link in a viewer and plays a sound. It returns
     * early with no notification if link is not a valid URL.
     */
    private void createNotification(final String link) {
        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this).setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText("بروزرسانی جدید منتشر شد")
                        .setContentTitle(getResources().getString(R.string.app_name));

        final NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
        URL url = null;
        try
        {
            url = new URL(link);
            URI uri = null;
            try
            {
                // The multi-argument URI constructor quotes characters that are illegal in a URI,
                // so a space in the path becomes %20. If that fails, the original URL is kept.
                uri = new URI(url.getProtocol(), url.getUserInfo(),url.getHost(), url.getPort(), url.getPath(),
                        url.getQuery(), url.getRef());
                url = uri.toURL();

            }
            catch (URISyntaxException e)
            {
                e.printStackTrace();
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            return;
        }
        resultIntent.setData(Uri.parse(url.toString()));
        // FLAG_ONE_SHOT lets the pending intent be used only once.
        PendingIntent pending=PendingIntent.getActivity(this,0,resultIntent, PendingIntent.FLAG_ONE_SHOT);

        notificationBuilder.setContentIntent(pending);
        // The time-based tag makes each notification distinct, so a new one does not replace an
        // earlier one that shares id 1021.
        mNotificationManager.notify(String.valueOf(System.currentTimeMillis()),
                1021, notificationBuilder.build());

        // The player releases itself when playback ends. Errors from prepare are ignored, and
        // start is attempted anyway.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.notify);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        try
        {
            mp.prepare();
        }
        catch (IllegalStateException e)
        {
        }
        catch (IOException e)
        {
        }
        mp.start();
    }
}
