/*
 * Robolectric tests for MainActivity's drawer menu, its tree and the screens they open. The
 * helpers open activities only from intents the app actually started, checking the target class
 * first, and last drains the started-activity queue so each row click is read on its own. The
 * tests cover the drawer arrow and the seven menu rows, the two About pages and the version
 * dialog, the order of the help pages, tree icon colours, and how the font size, spacing and
 * single-choice font boxes in Settings carry into the tree and the reader.
 */
package ir.lormevel.kasiralebtela;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;

import ir.lormevel.kasiralebtela.search.StartActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Asserts the intent targets c before building, so a wrong screen fails here rather than
     * later.
     */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static MainActivity main() throws Exception {
        return main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static MainActivity main(Intent i) throws Exception {
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        return StartApp.openTree(i);
    }

    /**
     * Returns the newest started activity and empties the queue; null when nothing was started.
     */
    static Intent last() {
        Intent i, r = null;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) r = i;
        return r;
    }

    static Intent row(MainActivity m, int pos) {
        // Draining first makes sure the returned intent comes from this click alone.
        last();
        ((ListView) m.findViewById(R.id.menuList)).performItemClick(null, pos, pos);
        return last();
    }

    // the drawer slides as the screen is drawn, frame by frame
    static void frames(Activity a) {
        // A 10x10 bitmap is enough, since only the draw passes matter, not their output.
        Canvas c = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Forty frames of 16ms, about 640ms, give the slide time to finish.
        for (int f = 0; f < 40; f++) {
            a.getWindow().getDecorView().draw(c);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static View nodeView(TreeNode n, int id) {
        return n.getViewHolder().getView().findViewById(id);
    }

    static int colour(TreeNode n) {
        // Reads the default-state colour of the node's PrintView icon.
        return ((PrintView) nodeView(n, R.id.icon)).getIconColor().getDefaultColor();
    }

    static String font(View t) {
        // Robolectric's shadow typeface records the asset path it was created from, and the tests
        // compare that path.
        return shadowOf(((TextView) t).getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void drawer() throws Exception {
        MainActivity m = main();
        DrawerLayout d = (DrawerLayout) m.findViewById(R.id.drawer_layout);
        View arrow = m.findViewById(R.id.drawer_indicator);
        arrow.performClick();
        frames(m);
        assertTrue(d.isDrawerOpen(Gravity.START));
        // The list shows seven rows. Rows 0 to 5 open screens, and row 6 opens nothing.
        assertEquals(7, ((ListView) m.findViewById(R.id.menuList)).getChildCount());
        arrow.performClick();
        frames(m);
        assertFalse(d.isDrawerVisible(Gravity.START));
        // Rows 2 and 3 both open About, with the different pages the about test checks.
        Class<?>[] screens = {StartActivity.class, Favorite.class, About.class, About.class, Help.class, Settings.class};
        for (int p = 0; p < 6; p++) {
            assertFalse(m.isFinishing());
            assertEquals(screens[p].getName(), row(m, p).getComponent().getClassName());
        }
        // Rows 0 to 4 leave MainActivity running; only the sixth click, on the Settings row,
        // leaves it finishing.
        assertTrue(m.isFinishing());
        m = main();
        // Row 6 starts nothing, yet it finishes the activity too.
        assertNull(row(m, 6));
        assertTrue(m.isFinishing());
    }

    @Test
    public void about() throws Exception {
        MainActivity m = main();
        About us = open(About.class, row(m, 2));
        About sw = open(About.class, row(m, 3));
        assertEquals(us.getString(R.string.about_us_title), us.aboutTitle.getText().toString());
        assertEquals("file:///android_asset/AboutUs.htm", shadowOf(us.txtAbout).getLastLoadedUrl());
        assertEquals(sw.getString(R.string.about_software_title), sw.aboutTitle.getText().toString());
        assertEquals("file:///android_asset/AboutSoftware.htm", shadowOf(sw.txtAbout).getLastLoadedUrl());
        // Dialogs are compared by identity. Clicking the About-us title must show no new dialog,
        // while the software title shows an alert titled with the app name whose message contains
        // 1.7.
        Dialog before = ShadowDialog.getLatestDialog();
        us.aboutTitle.performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        sw.aboutTitle.performClick();
        AlertDialog v = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, v);
        assertTrue(v.isShowing());
        assertEquals(sw.getString(R.string.app_name), shadowOf(v).getTitle().toString());
        assertTrue(shadowOf(v).getMessage().toString().contains("1.7"));
    }

    @Test
    public void helpPagesRunFromHelp8ToHelp1() throws Exception {
        Help h = open(Help.class, row(main(), 4));
        ViewPager v = (ViewPager) h.findViewById(R.id.helpPager);
        PagerAdapter a = v.getAdapter();
        // Position p shows help(8 - p), so the pager runs backwards through the resources.
        int[] s = {R.string.help8, R.string.help7, R.string.help6, R.string.help5, R.string.help4, R.string.help3, R.string.help2, R.string.help1};
        int[] d = {R.drawable.help8, R.drawable.help7, R.drawable.help6, R.drawable.help5, R.drawable.help4, R.drawable.help3, R.drawable.help2, R.drawable.help1};
        assertEquals(8, a.getCount());
        for (int p = 0; p < 8; p++) {
            // For this adapter, instantiateItem returns the page View itself.
            View page = (View) a.instantiateItem(v, p);
            assertEquals(h.getString(s[p]), ((TextView) page.findViewById(R.id.txtHelp)).getText().toString());
            assertEquals(d[p], shadowOf(((ImageView) page.findViewById(R.id.imgHelp)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void treeColours() throws Exception {
        MainActivity m = main();
        // Before any folder is opened, every top-level node uses colorPrimary.
        for (TreeNode n : m.root.getChildren()) {
            assertEquals(m.getColor(R.color.colorPrimary), colour(n));
        }
        TreeNode folder = m.root.getChildren().get(0);
        // Clicking the folder's view expands it, so its children get view holders.
        folder.getViewHolder().getView().performClick();
        int c = colour(folder.getChildren().get(0));
        int level = 0;
        // Looks up colour resources level1 to level10 by name. The last matching k wins, and any
        // match proves the children use a level colour.
        for (int k = 1; k <= 10; k++) {
            if (c == m.getColor(m.getResources().getIdentifier("level" + k, "color", m.getPackageName()))) level = k;
        }
        assertTrue(level > 0);
        for (TreeNode n : folder.getChildren()) {
            // Every child of one folder shares that one colour.
            assertEquals(c, colour(n));
        }
    }

    @Test
    public void settings() throws Exception {
        Settings s = open(Settings.class, row(main(), 5));
        ((CheckBox) s.findViewById(R.id.chkSamim)).performClick();
        s = open(Settings.class, last());
        ((SeekBar) s.findViewById(R.id.sliderNumber)).setProgress(30);
        ((SeekBar) s.findViewById(R.id.sliderSpace)).setProgress(5);
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(s);
        assertEquals(30, p.getInt("setting_font_size", 0));
        assertEquals(5, p.getInt("setting_font_space", 0));
        TextView demo = (TextView) s.findViewById(R.id.txtDemo);
        // getTextSize returns pixels; at the test display's density the stored 30 reads back as
        // 30.
        assertEquals(30f, demo.getTextSize(), 0.01);
        assertEquals(1.5f, demo.getLineSpacingMultiplier(), 0.01);
        // Back from Settings starts MainActivity again, and last hands that intent to main.
        s.onBackPressed();
        TreeNode folder = main(last()).root.getChildren().get(0);
        folder.getViewHolder().getView().performClick();
        folder.getChildren().get(0).getViewHolder().getView().performClick();
        ContentPager c = open(ContentPager.class, last());
        // Both the tree node's label and the reader's content must carry the chosen font, size and
        // spacing.
        for (View t : new View[] {nodeView(folder, R.id.node_value), c.findViewById(R.id.txtContent)}) {
            assertEquals("fonts/Samim.ttf", font(t));
            assertEquals(30f, ((TextView) t).getTextSize(), 0.01);
            assertEquals(1.5f, ((TextView) t).getLineSpacingMultiplier(), 0.01);
        }
    }

    @Test
    public void fontBoxesAreOneChoice() throws Exception {
        Settings s = open(Settings.class, row(main(), 5));
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(s);
        int[] boxes = {R.id.chkAdobe, R.id.chkGandom, R.id.chkSamim, R.id.chkShabnam};
        String[] files = {"AdobeArabic", "Gandom", "Samim", "Shabnam"};
        // Shabnam after the default Gandom, then Adobe, Samim, Gandom
        for (int f : new int[] {3, 0, 2, 1}) {
            last();
            ((CheckBox) s.findViewById(boxes[f])).performClick();
            // setting_font stores the box's index in boxes, not a file name.
            assertEquals(f, p.getInt("setting_font", -1));
            // Takes the first queued start; the next line then checks it was the only one.
            Intent reload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNull(last()); // one reload a tap
            s = open(Settings.class, reload);
            // After the reload, only the tapped box is checked.
            for (int b = 0; b < 4; b++) {
                assertEquals(b == f, ((CheckBox) s.findViewById(boxes[b])).isChecked());
            }
            // The demo text's font file is the name at the same index in files.
            assertEquals("fonts/" + files[f] + ".ttf", font(s.findViewById(R.id.txtDemo)));
        }
    }
}
