/*
 * Walks the app's launch path with Robolectric doing the system's part. It builds Splash and waits
 * for the activity Splash starts. When that activity is Tizer, it plays the end of the teaser
 * video; it then builds MainActivity and waits for its tree, saving a PNG of each screen along the
 * way. nextStarted and openTree are also used by StartTest and TreeTest.
 */
package ir.lormevel.kasiralebtela;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the launcher under Robolectric and plays Android's part only,
 * following the activities the app starts (Splash, Tizer, MainActivity) and writing a PNG of each
 * screen to target/screens/. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        screen(splash, "1-splash");
        Intent next = nextStarted(splash, 10000);
        // Splash goes either to Tizer or straight on; in the second case next already names
        // MainActivity and this branch is skipped.
        if (next.getComponent().getClassName().equals(Tizer.class.getName())) {
            Activity tizer = Robolectric.buildActivity(Tizer.class, next).setup().get();
            screen(tizer, "2-tizer");
            // the video's end, as the media player would signal it
            shadowOf((VideoView) tizer.findViewById(R.id.vdoSplash)).getOnCompletionListener().onCompletion(null);
            next = nextStarted(tizer, 1000);
        }
        screen(openTree(next), "3-main");
    }

    /** MainActivity started by the intent, once its tree has loaded in the background. */
    static MainActivity openTree(Intent intent) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 20000;
        // Polls until the container gets its first child or 20 s pass. After the time limit the
        // activity is returned even if the tree is still empty.
        while (main.containerView.getChildCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    /** Waits for the activity to start another of the app's screens, as its own threads do. */
    static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An intent without a component, such as an implicit one, is dropped and the next
            // queued one is read at once. The loop only sleeps and runs the main looper when
            // nothing is queued.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            if (next == null) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return null;
    }

    static void screen(Activity activity, String name) throws IOException {
        // Runs pending main-looper work first so the screen is laid out and drawn in its current
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // The quality of 100 is ignored for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + new File(dir, name + ".png").getAbsolutePath());
    }
}
