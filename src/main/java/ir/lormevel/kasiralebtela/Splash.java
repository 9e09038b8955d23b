/*
 * Runs the launch screen. It starts background services and asks for storage permission. It then
 * sizes the header and footer margins in proportion to the screen, and after a wait of up to three
 * seconds moves on to either the Tizer video or MainActivity. A saved teaser number picks the
 * path. Only the MainActivity path can be cut short by a tap. A first-launch flag keeps
 * AdvertiseService from starting until the second launch.
 */
package ir.lormevel.kasiralebtela;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class Splash extends Activity {
    private Thread splashThread;
    private Thread tizerThread;
    ImageView imgHeader;
    ImageView imgFooter;
    DisplayMetrics metrics;
    SharedPreferences shp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        startService(new Intent(Splash.this, Developers.class));
        checkPermission();
        // UpdateService is started only when a network is connected or connecting at this moment.
        if (isOnline(this)) {
            startService(new Intent(Splash.this, UpdateService.class));
        }
        shp = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // An unset flag reads as 0 and marks the first launch: the flag is set to 1 and
        // AdvertiseService is not started. Every later launch starts it.
        if (shp.getInt("showAds", 0)==0) {
            SharedPreferences.Editor e = shp.edit();
            e.putInt("showAds", 1);
            e.commit();
        } else {
            startService(new Intent(Splash.this, AdvertiseService.class));
        }

        imgHeader = (ImageView) findViewById(R.id.imgHeader);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Margins scale from a 1080×1920 reference layout, with integer division rounding down. On
        // a 720×1280 screen the header gets 1280×110/1920 = 73 top and bottom and 720×98/1080 = 65
        // left and right.
        int MPTopBottomHeader = height * 110 / 1920;
        int MPLeftRightHeader = width * 98 / 1080;
        RelativeLayout.LayoutParams lpimgHeader = new RelativeLayout.LayoutParams(
                imgHeader.getLayoutParams());
        lpimgHeader.setMargins(MPLeftRightHeader, MPTopBottomHeader, MPLeftRightHeader,
                MPTopBottomHeader);
        imgHeader.setLayoutParams(lpimgHeader);

        imgFooter = (ImageView) findViewById(R.id.imgFooter);
        int MPTopBottomFooter = height * 260 / 1920;
        int MPLeftRightFooter = width * 185 / 1080;
        // Only the footer's bottom and side margins are set; on 720×1280 they come to 173 and 123.
        ViewGroup.MarginLayoutParams lpimgFooter = (ViewGroup.MarginLayoutParams) imgFooter
                .getLayoutParams();
        lpimgFooter.bottomMargin = MPTopBottomFooter;
        lpimgFooter.leftMargin = MPLeftRightFooter;
        lpimgFooter.rightMargin = MPLeftRightFooter;
        imgFooter.setLayoutParams(lpimgFooter);


        // Waits up to three seconds on its own monitor, and onTouchEvent's notifyAll ends the wait
        // early. The activity is then finished and MainActivity started from this background
        // thread.
        splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        wait(3000);
                    }
                } catch (InterruptedException ex) {
                }
                finish();
                Intent intent = new Intent();
                intent.setClass(Splash.this, MainActivity.class);
                startActivity(intent);
            }
        };

        // Same three-second wait as the splash thread, but onTouchEvent only notifies
        // splashThread, so taps do not shorten this one.
        tizerThread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        wait(3000);
                    }
                } catch (InterruptedException ex) {
                }
                finish();
                Intent intent = new Intent();
                intent.setClass(Splash.this, Tizer.class);
                startActivity(intent);
            }
        };


        // The teaser is shown once per version number
        int versionNumber = 51;
        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored number reads as 0 on first run, so the teaser plays then and again whenever
        // versionNumber changes. The new number is saved before the thread starts, so the next
        // launch takes the splash path.
        if (shp.getInt("tizer",0)!=versionNumber) {
            SharedPreferences.Editor e = shp.edit();
            e.putInt("tizer", versionNumber);
            e.commit();
            tizerThread.start();
        } else {
            splashThread.start();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // A tap only wakes splashThread. When the teaser path runs, splashThread was never started
        // and nothing waits on it. Returning true consumes every touch event.
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            synchronized (splashThread) {
                splashThread.notifyAll();
            }
        }
        return true;
    }

    /**
     * Asks for write storage access only when it is not yet granted, using request code 12. The
     * splash flow goes on without waiting for the answer.
     */
    public void checkPermission() {
        int hasStoragePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> permissions = new ArrayList<String>();
        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 12);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 12: {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Returns false when there is no active network, i.e. getActiveNetworkInfo gives null, and
     * true while it is connected or still connecting.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
