/*
 * Robolectric tests for Splash and the Developers intent service. The first launch must request
 * the storage permission with code 12 and start Developers and UpdateService. A second launch,
 * with the permission granted and no active network, must skip the request, start Developers and
 * AdvertiseService instead, and move to MainActivity on a touch. The Developers test runs the
 * service thirteen times and records which runs post notification 1022.
 */
package ir.lormevel.kasiralebtela;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 1, 19 and 20: Splash's services and permission, and Developers' open counter. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Drains the application's started-service queue, so each call sees only the services started
     * since the previous call.
     */
    List<String> startedServices() {
        List<String> names = new ArrayList<String>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            // getShortClassName gives the class relative to the package, hence the leading dot in
            // the expected names.
            names.add(i.getComponent().getShortClassName());
        }
        return names;
    }

    @Test
    public void splashStartsServicesAndAsksPermission() throws Exception {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(12, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        assertEquals(Arrays.asList(".Developers", ".UpdateService"), startedServices());
        StartApp.nextStarted(splash, 5000); // lets the teaser thread end

        // second launch: permission granted, no network
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Setting a null active network makes Splash see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals(Arrays.asList(".Developers", ".AdvertiseService"), startedServices());
        // A single ACTION_DOWN at (0, 0) is enough to move on to MainActivity.
        splash.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(MainActivity.class.getName(), StartApp.nextStarted(splash, 1000).getComponent().getClassName());
    }

    @Test
    public void developersCountsAndNotifiesOnFibonacci() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Integer> posted = new ArrayList<Integer>();
        for (int n = 1; n <= 13; n++) {
            // Each startCommand runs a freshly built service, so the count survives only in the
            // default shared preferences under opened.
            Robolectric.buildIntentService(Developers.class, new Intent(app, Developers.class)).create().startCommand(0, 1);
            assertEquals(n, PreferenceManager.getDefaultSharedPreferences(app).getInt("opened", 0));
            Notification notice = shadowOf(nm).getNotification(1022);
            if (notice != null) {
                posted.add(n);
                Intent open = shadowOf(notice.contentIntent).getSavedIntent();
                assertEquals("http://publisher.example", open.getDataString());
                // Cancelling clears the notification, so a later round sees one only if that run
                // posted it.
                nm.cancelAll();
            }
        }
        // Of runs 1 to 13, only 8 and 13 post; the earlier Fibonacci numbers 1, 2, 3 and 5 do not.
        assertEquals(Arrays.asList(8, 13), posted);
    }
}
