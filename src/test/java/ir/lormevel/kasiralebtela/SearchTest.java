/*
 * Drives StartActivity's search screen under Robolectric and checks what each query lists, counts
 * and opens. search picks a mode radio button, types the words, presses the search button and
 * waits until the RecyclerView gets a new adapter, which is how a finished search is recognised.
 * count reads the result label. Clicked result rows start an intent that ReaderTest's helpers open
 * to check the reader's page, title and spans. The favourites test goes the other way: it marks
 * pages in the reader and reads them back from Favorite.
 */
package ir.lormevel.kasiralebtela;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import ir.lormevel.kasiralebtela.search.StartActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Returns the same list view whatever happened. A query the screen refuses never swaps the
     * adapter, so the wait below runs all 200 rounds, about 10 s, before giving up.
     */
    static RecyclerView search(Activity sa, int mode, String words) throws Exception {
        RecyclerView list = (RecyclerView) sa.findViewById(R.id.cardList);
        RecyclerView.Adapter old = list.getAdapter();
        sa.findViewById(mode).performClick();
        ((TextView) sa.findViewById(R.id.search)).setText(words);
        sa.findViewById(R.id.btnSearch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Each round sleeps 50 ms so the search's background work can progress, then runs whatever
        // it has posted to the main looper.
        for (int n = 0; n < 200 && list.getAdapter() == old; n++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advancing the looper clock by 100 ms also runs tasks posted with a short delay after the
        // adapter was set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    static String count(Activity sa) {
        return ((TextView) sa.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void searchListsCountsAndOpensTheReader() throws Exception {
        StartActivity sa = Robolectric.buildActivity(StartActivity.class).setup().get();
        RecyclerView list = search(sa, R.id.rbNormal, "دریا");
        assertEquals(12, list.getAdapter().getItemCount());
        // The label shows the count of 12 in Persian digits.
        assertEquals("۱۲ نتیجه", count(sa));
        // A one-character query is refused: the adapter stays the same object and a toast is shown
        // instead.
        assertSame(list.getAdapter(), search(sa, R.id.rbNormal, "د").getAdapter());
        assertEquals("لطفا بیش تر از یک کاراکتر جستجو کنید !", ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The second visible row carries the entry ID 62 in the intent it starts.
        assertEquals(62, i.getIntExtra("ID", 0));
        View v = ReaderTest.page(ReaderTest.open(i), 603 - 56);
        assertEquals("مسئله ۵۷", ReaderTest.text(v, R.id.txtTitle));
        assertEquals(1, ReaderTest.spans(v));
    }

    @Test
    public void andOrFollowTheRadioButtons() throws Exception {
        StartActivity sa = Robolectric.buildActivity(StartActivity.class).setup().get();
        RecyclerView list = search(sa, R.id.rbAnd, "انار زیتون");
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("مسئله ۳", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        // two spaces: no empty word that matches every entry, here or in the reader's highlighting
        assertEquals(21, search(sa, R.id.rbOr, "انار  زیتون").getAdapter().getItemCount());
        assertEquals("۲۱ نتیجه", count(sa));
        list.getChildAt(0).performClick();
        View v = ReaderTest.page(ReaderTest.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()), 601);
        assertEquals(2, ReaderTest.spans(v));
    }

    @Test
    public void favouritesListMarkedEntries() throws Exception {
        ContentPager cp = ReaderTest.open("8");
        ReaderTest.page(cp, 601).findViewById(R.id.imgFav).performClick();
        ReaderTest.page(cp, 603).findViewById(R.id.imgFav).performClick();
        ActivityController<Favorite> fc = Robolectric.buildActivity(Favorite.class).setup();
        ListView lv = (ListView) fc.get().findViewById(R.id.lstFavorite);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("مسئله ۱", lv.getAdapter().getItem(0));
        assertEquals("مسئله ۳", lv.getAdapter().getItem(1));
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        cp = ReaderTest.open(shadowOf(fc.get()).getNextStartedActivity());
        View v = ReaderTest.page(cp, 601);
        assertEquals("مسئله ۳", ReaderTest.text(v, R.id.txtTitle));
        v.findViewById(R.id.imgFav).performClick();
        // After the pause and resume, the same ListView shows only the entry that is still marked.
        fc.pause().resume();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("مسئله ۱", lv.getAdapter().getItem(0));
    }
}
