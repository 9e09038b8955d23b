/*
 * Checks the launch sequence twice in one test. A first Splash hands over to Tizer and finishes,
 * and the video's end opens MainActivity exactly once. A second Splash, built after that first
 * launch, skips the teaser and opens the tree as soon as it is touched.
 */
package ir.lormevel.kasiralebtela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchPlaysTheTeaserThenALaterOneGoesStraightToTheTree() throws Exception {
        Splash first = Robolectric.buildActivity(Splash.class).setup().get();
        Intent tizer = StartApp.nextStarted(first, 10000);
        assertEquals(Tizer.class.getName(), tizer.getComponent().getClassName());
        // Splash finishes itself once it has started Tizer.
        assertTrue(first.isFinishing());

        Tizer video = Robolectric.buildActivity(Tizer.class, tizer).setup().get();
        shadowOf((VideoView) video.findViewById(R.id.vdoSplash)).getOnCompletionListener().onCompletion(null);
        assertEquals(MainActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        // a second end of the video opens nothing more
        shadowOf((VideoView) video.findViewById(R.id.vdoSplash)).getOnCompletionListener().onCompletion(null);
        assertEquals(null, shadowOf(video).getNextStartedActivity());

        // a later launch waits for 3 s or a touch, then opens the tree
        Splash second = Robolectric.buildActivity(Splash.class).setup().get();
        long start = System.currentTimeMillis();
        Thread.sleep(200);
        // The touch comes about 200 ms after start. The 2.5 s bound below is under the 3 s wait,
        // so passing shows that the touch, not the timer, opened MainActivity.
        second.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent main = StartApp.nextStarted(second, 10000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(System.currentTimeMillis() - start < 2500);
    }
}
