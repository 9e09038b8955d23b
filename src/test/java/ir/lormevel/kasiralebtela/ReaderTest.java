/*
 * Robolectric tests for ContentPager, the swiping reader over Kasir.db entries. Entries are opened
 * from the tree or by an id extra, and lower page positions hold later entries. Helpers select a
 * page, read its text views, count highlight spans and read the favorite column straight from the
 * database. The tests cover paging, the favourite star, in-page search, the selection action menu,
 * the share dialog, and the digit and letter conversions.
 */
package ir.lormevel.kasiralebtela;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import com.unnamed.b.atv.model.TreeNode;
import ir.lormevel.kasiralebtela.search.StartActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    static ContentPager open(Intent i) {
        return Robolectric.buildActivity(ContentPager.class, i).setup().get();
    }

    static ContentPager open(String id) {
        return open(new Intent(RuntimeEnvironment.getApplication(), ContentPager.class).putExtra("id", id).putExtra("search", "null"));
    }

    /**
     * setCurrentItem followed by idle lets the pager create the fragment, which
     * FragmentPagerAdapter tags android:switcher:<pager id>:<position>.
     */
    static View page(ContentPager cp, int pos) {
        ((ViewPager) cp.findViewById(R.id.pager)).setCurrentItem(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return cp.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pos).getView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int spans(View v) {
        CharSequence s = ((TextView) v.findViewById(R.id.txtContent)).getText();
        // Text that is not Spannable cannot carry highlights, so it counts as 0.
        return s instanceof Spannable ? ((Spannable) s).getSpans(0, s.length(), BackgroundColorSpan.class).length : 0;
    }

    static long fav(int id) {
        // Opens the app's Kasir.db file directly with flags 0, read-write, so the check sees what
        // ContentPager wrote.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("Kasir.db").getPath(), null, 0);
        // longForQuery reads the first column of the first row, with CategoryID matched as a
        // string argument.
        long f = DatabaseUtils.longForQuery(db, "SELECT favorite FROM WebSite_MetaDataDB WHERE CategoryID = ?", new String[]{"" + id});
        db.close();
        return f;
    }

    static int icon(View v) {
        // getCreatedFromResId tells which drawable resource the star is showing.
        return shadowOf(((ImageView) v.findViewById(R.id.imgFav)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void readerFromTreePagesToNeighbours() throws Exception {
        MainActivity main = StartApp.openTree(null);
        TreeNode folder = main.root.getChildren().get(2);
        folder.getViewHolder().getView().performClick();
        folder.getChildren().get(1).getViewHolder().getView().performClick();
        ContentPager cp = open(shadowOf(main).getNextStartedActivity());
        // From the tree, position 603 shows entry 1 and position 602 shows entry 2.
        View v = page(cp, 603);
        assertEquals("مسئله ۱", text(v, R.id.txtTitle));
        assertTrue(text(v, R.id.txtContent).startsWith("نان را در جاى خشک") && text(v, R.id.txtContent).contains("۱۳۰۱"));
        assertFalse(text(v, R.id.txtContent).contains("پی نوشت"));
        assertEquals("مسئله ۲", text(page(cp, 602), R.id.txtTitle));
        // Opening id 609 gives the other end of the range: position 0 is entry 604, and position 1
        // is entry 603 with its footnote.
        cp = open("609");
        assertEquals("مسئله ۶۰۴", text(page(cp, 0), R.id.txtTitle));
        v = page(cp, 1);
        assertEquals("مسئله ۶۰۳", text(v, R.id.txtTitle));
        assertTrue(text(v, R.id.txtContent).contains("پی نوشت: \nبراى توضىح بىشتر به مسئله ۶۰۱ نگاه کنىد."));
    }

    @Test
    public void pagingStepsFromTheOpenedEntry() {
        ContentPager cp = open("300");
        // Opening id 300 lands on position 309, titled entry 295, and each position lower adds one
        // to the number. Example: d 7 reads position 302 and expects 302; d -30 reads 339 and
        // expects 265; d 309 reaches position 0 and entry 604.
        int[] steps = {0, 1, -1, 7, -30, 309};
        for (int d : steps) {
            // ConvertNumeric puts the expected number in the same Persian digits as the title.
            assertTrue(text(page(cp, 309 - d), R.id.txtTitle).endsWith(" " + ContentPager.ConvertNumeric("" + (295 + d))));
        }
    }

    @Test
    public void starTogglesTheEntryOnScreen() {
        ContentPager cp = open("300");
        // Position 309 is CategoryID 300, so its star writes favorite for 300.
        View v = page(cp, 309);
        v.findViewById(R.id.imgFav).performClick();
        assertEquals(1L, fav(300));
        assertEquals(R.drawable.fav, icon(v));
        // A second tap clears the mark and switches back to the unfav drawable.
        v.findViewById(R.id.imgFav).performClick();
        assertEquals(0L, fav(300));
        assertEquals(R.drawable.unfav, icon(v));
        // Three positions lower is CategoryID 303; marking it leaves 300 unmarked.
        v = page(cp, 306);
        v.findViewById(R.id.imgFav).performClick();
        assertEquals(1L, fav(303));
        assertEquals(0L, fav(300));
        assertEquals(R.drawable.fav, icon(v));
    }

    @Test
    public void inPageSearchHighlightsEveryMatch() {
        View v = page(open("6"), 603);
        TextView edt = (TextView) v.findViewById(R.id.edtSearch);
        v.findViewById(R.id.imgSearch).performClick();
        // Searching with an empty field shows no toast and adds no highlight.
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, spans(v));
        edt.setText("نیلوفر");
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A term missing from the page gives a not-found toast that quotes the term.
        assertEquals("عبارت « نیلوفر » یافت نشد", ShadowToast.getTextOfLatestToast());
        edt.setText("بازی");
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A term that appears twice gets one BackgroundColorSpan per match.
        assertEquals(2, spans(v));
    }

    @Test
    public void selectionMenuCopiesSharesAndOpensNotePage() {
        ContentPager cp = open("6");
        TextView t = (TextView) page(cp, 603).findViewById(R.id.txtContent);
        ActionMode.Callback cb = t.getCustomSelectionActionModeCallback();
        // The custom selection callback is driven by hand on a floating mode, so no real menu is
        // shown.
        ActionMode mode = t.startActionMode(cb, ActionMode.TYPE_FLOATING);
        cb.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_item_share));
        // Sharing with nothing selected only shows the empty_text toast.
        assertEquals(cp.getString(R.string.empty_text), ShadowToast.getTextOfLatestToast());
        t.requestFocus();
        // Selects the first seven characters, which copy must put on the clipboard as plain text.
        Selection.setSelection((Spannable) t.getText(), 0, 7);
        cb.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_item_copy));
        ClipboardManager cm = (ClipboardManager) cp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("نان را", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // The note item opens a web page whose address carries the lid and typeinfo parameters.
        cb.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_item_note));
        assertEquals("http://publisher.example/main.aspx?lid=0&typeinfo=27", shadowOf(cp).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareDialogSharesOrOpensStorePage() {
        ContentPager cp = open("6");
        View v = page(cp, 603);
        v.findViewById(R.id.imgShare).performClick();
        // Button -2 is DialogInterface.BUTTON_NEGATIVE; it leads to a chooser sharing the entry
        // title, a newline and the entry text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(cp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        String s = ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(s.startsWith("مسئله ۱\nنان را") && s.contains("۱۳۰۱"));
        // With the store package installed, the positive button, -1, opens a details page targeted
        // at that package.
        PackageInfo p = new PackageInfo();
        p.packageName = "com.farsitel.bazaar";
        shadowOf(cp.getPackageManager()).installPackage(p);
        v.findViewById(R.id.imgShare).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        i = shadowOf(cp).getNextStartedActivity();
        assertEquals("bazaar://details?id=mj.ghadir.note", i.getDataString());
        assertEquals("com.farsitel.bazaar", i.getPackage());
    }

    @Test
    public void digitAndLetterConversions() {
        // Latin digits become Persian digits, and the Arabic yeh and kaf forms become their
        // Persian letters.
        assertEquals("مسئله ۰۱۲۳۴۵۶۷۸۹ یک", ContentPager.ConvertNumeric("مسئله 0123456789 يك"));
        // ContentPager's ConvertSpecial maps both alef maksura and Arabic yeh to Persian yeh.
        assertEquals("بازی جای", ContentPager.ConvertSpecial("بازى جاي"));
        // StartActivity's ConvertSpecial turns Persian yeh into alef maksura, so the round trip
        // through both restores the word.
        assertEquals("درىا", StartActivity.ConvertSpecial("دریا"));
        assertEquals("دریا", ContentPager.ConvertSpecial(StartActivity.ConvertSpecial("دریا")));
    }
}
