/*
 * Robolectric test driving the Ads activity through its three type extras. Type 1 checks a
 * ten-second countdown on btnTimer, then the exit button and the video URI. Type 2 serves a PNG
 * from a MockWebServer on local port 80 and waits for the image to load. Type 3 checks that the
 * HTML comment goes into the WebView.
 */
package ir.lormevel.kasiralebtela;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import java.io.InputStream;
import java.net.InetAddress;
import java.time.Duration;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 16: the ad screen as AdvertiseService opens it. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * One server per test instance, shut down in tearDown after every test.
     */
    MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    Ads open(int type, String link, String comment) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Ads.class)
                .putExtra("title", "T").putExtra("type", type).putExtra("link", link).putExtra("comment", comment);
        // setup takes the activity through create, start and resume, so it is visible before any
        // check.
        return Robolectric.buildActivity(Ads.class, i).setup().get();
    }

    @Test
    public void countdownThenExitAndTypes() throws Exception {
        Ads ads = open(1, "http://publisher.example/v.mp4", "");
        Button timer = (Button) ads.findViewById(R.id.btnTimer);
        Button exit = (Button) ads.findViewById(R.id.btnExit);
        // Each second the label steps from 10 down to 01, zero-padded below ten, while exit stays
        // hidden.
        for (int n = 10; n > 0; n--) {
            assertEquals(n < 10 ? "0" + n : "10", timer.getText().toString());
            assertEquals(View.GONE, exit.getVisibility());
            // idleFor advances the paused main looper's clock, firing the next one-second tick
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(View.VISIBLE, exit.getVisibility());
        VideoView player = (VideoView) ads.findViewById(R.id.player);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("http://publisher.example/v.mp4", shadowOf(player).getVideoURIString());
        assertEquals("T", ((TextView) ads.findViewById(R.id.txtTitle)).getText().toString());
        // After the countdown, back still does not finish the screen; only the exit click does.
        ads.onBackPressed();
        assertFalse(ads.isFinishing());
        exit.performClick();
        assertTrue(ads.isFinishing());

        // Port 80 matches the default port of the http link, which names none; only the request
        // path is checked.
        server.start(InetAddress.getByName("127.0.0.1"), 80);
        InputStream png = ads.getResources().openRawResource(R.drawable.fav);
        // The app's own fav drawable is served as the image body.
        server.enqueue(new MockResponse().setBody(new Buffer().readFrom(png)));
        ads = open(2, "http://publisher.example/a.png", "");
        ImageView img = (ImageView) ads.findViewById(R.id.layImage);
        assertEquals(View.VISIBLE, img.getVisibility());
        assertEquals("/a.png", server.takeRequest().getPath());
        // The download finishes off the main thread, so the loop alternates real sleeps with
        // looper idling and gives up after 100 rounds, about five seconds.
        for (int n = 0; n < 100 && img.getDrawable() == null; n++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(img.getDrawable());

        // Type 3 uses the web layout, which has a title view of its own.
        ads = open(3, "", "<p>hello</p>");
        assertEquals("T", ((TextView) ads.findViewById(R.id.webTitle)).getText().toString());
        assertEquals("<p>hello</p>", shadowOf((WebView) ads.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data);
    }
}
