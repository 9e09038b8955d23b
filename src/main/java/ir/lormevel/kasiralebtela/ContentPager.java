/*
 * Shows database entries one per page in a 604-page ViewPager, starting at the entry whose
 * CategoryID arrives in the launching intent. onCreate opens the database and finds the rank of
 * that entry by CategoryID. It stores rank minus 6 in the static curr and selects page 603 - curr.
 * Each page fragment receives section number 603 - position and compares it with its snapshot of
 * curr. Equal means it loads the opening entry itself; otherwise it loads the entry that many
 * steps lower or higher by CategoryID. The static id, search, searchType and curr fields are how
 * the activity passes this to the fragments, so onCreate must set them before any page builds its
 * view. Each page also offers search highlighting, a favorite toggle, and copy, share or
 * send-to-notes actions for selected or whole text.
 */
package ir.lormevel.kasiralebtela;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.iaraby.db.helper.Config;
import com.iaraby.db.helper.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ContentPager extends AppCompatActivity {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Holds the onCreate query result; the row-number cursor is closed before this field is reused
     * for the second query.
     */
    Cursor cursor;


    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * CategoryID of the opening entry, kept as a string so it can be passed straight in as a query
     * argument; static so every fragment can read it.
     */
    static String id = "";
    /**
     * Search text from the intent, or the literal string "null" when none was passed; every page
     * highlights it when its view is built.
     */
    static String search = "";
    /**
     * Decides how the fragments split the intent's search: 1 splits on a literal separator, any
     * other value splits on spaces.
     */
    static int searchType = 0;
    /**
     * Rank of the opening entry minus 6; a fragment compares its section number with this to learn
     * how far away its entry is and in which direction.
     */
    static int curr = 0;

    //Database//
    Config config;
    /**
     * Writable handle used for the two queries in onCreate; the fragments obtain their own handle
     * through DBHandler.
     */
    SQLiteDatabase sql;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_pager);
        //get intent extras//
        id = getIntent().getExtras().getString("id", String.valueOf(getIntent().getIntExtra("ID", 0)));
        // The string "null" is a sentinel tested by the fragments, not a null reference.
        search = getIntent().getExtras().getString("search", "null");
        // getInt returns 0 when the extra is absent, which selects space splitting.
        searchType = getIntent().getExtras().getInt("searchType");
        //database//
        config = new Config("Kasir.db", 1, this);
        DatabaseHelper dbHelper = new DatabaseHelper(config);
        try {
            // A failure here is only printed, so onCreate still continues to getWritableDatabase
            // below.
            dbHelper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        sql = dbHelper.getWritableDatabase();

        // row_Num counts every row whose CategoryID is at or below the requested one, giving its
        // 1-based rank by CategoryID. The id must match a row, or the cursor has no first row for
        // getString to read.
        cursor = sql.rawQuery("SELECT (SELECT COUNT(*) FROM WebSite_MetaDataDB AS t2 WHERE t2.CategoryID <= t1.CategoryID) AS row_Num FROM WebSite_MetaDataDB AS t1 where CategoryID = ? ORDER BY CategoryID, Title;", new String[]{id});
        cursor.moveToFirst();
        // Example: a rank of 10 gives space 4.
        int space = Integer.parseInt(cursor.getString(0)) - 6;
        cursor.close();
        cursor = sql.rawQuery("SELECT WebSite_MetaDataDB.CategoryID, WebSite_CategoryDB.Title, WebSite_MetaDataDB.MetaDataID, WebSite_MetaDataDB.Tafsir, WebSite_MetaDataDB.Comment FROM WebSite_MetaDataDB, WebSite_CategoryDB where WebSite_CategoryDB.CategoryID = WebSite_MetaDataDB.CategoryID and  WebSite_MetaDataDB.CategoryID = ?;", new String[]{id});
        cursor.moveToFirst();


        // Create the adapter that will return a fragment for each page.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);


        curr = space;
        // Pages run in reverse, because position p receives section number 603 - p. With curr 4,
        // position 599 opens, and its fragment gets section number 4, equal to curr, so it shows
        // the requested entry. Position 600 gets 3 and shows the entry one step lower by
        // CategoryID.
        mViewPager.setCurrentItem(603 - curr);
    }

    /**
     * Maps each ASCII digit to its Persian digit and the Arabic yeh and kaf to their Persian
     * forms, one character for one, so lengths and offsets are unchanged; for example "12" stays
     * two characters long. It is applied both to displayed text and to search terms, so the two
     * share one form.
     */
    public static String ConvertNumeric(String normal) {
        String farsi = normal;
        farsi = farsi.replace("0", "۰").replace("1", "۱").replace("2", "۲").replace("3", "۳");
        farsi = farsi.replace("4", "۴").replace("5", "۵").replace("6", "۶").replace("7", "۷");
        farsi = farsi.replace("8", "۸").replace("9", "۹");
        farsi = farsi.replace("ي", "ی");
        farsi = farsi.replace("ك", "ک");
        return farsi;
    }

    /**
     * Folds alef maksura and Arabic yeh into Persian yeh, again one character for one, so spans
     * computed on the result line up with the displayed text.
     */
    public static String ConvertSpecial(String normal) {
        String farsi = normal;
        farsi = farsi.replace("ى", "ی");
        farsi = farsi.replace("ي", "ی");
        return farsi;

    }

    /**
     * Gives the ViewPager one fragment per page position; FragmentPagerAdapter creates them when
     * first needed and keeps them.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {

            // Fixed page count: positions 0 to 603 give section numbers 603 down to 0.
            return 604;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Pages carry no titles.
            return null;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Read handle from DBHandler, shared by page loading and the favorite listener.
         */
        SQLiteDatabase sql;
        /**
         * Used only by the favorite listener for its lookup; closed after each click.
         */
        Cursor cursor;
        TextView textView;
        ScrollView scrView;
        RelativeLayout LayoutSearch;
        EditText edtSearch;
        ImageView imgSearch;
        ImageButton imgShare;
        ImageView imgFav;
        /**
         * Each fragment makes its own DBHandler and opens the database in onCreateView.
         */
        DBHandler db = new DBHandler();
        /**
         * Search bar state, 0 hidden and 1 shown; the search icon toggles it, and a finished
         * search sets it back to 0.
         */
        int layoutVisible = 0;
        /**
         * Offsets of the last term's matches in order, ending with the -1 that stopped the loop;
         * performSearch rebuilds it for each term.
         */
        ArrayList<Integer> arrayCount;
        SharedPreferences shp;
        /**
         * cursor1, cursor2 and cursor3 hold the page query for the same, lower and higher
         * direction, and each is closed once the page is filled.
         */
        Cursor cursor1;
        Cursor cursor2;
        Cursor cursor3;


        public PlaceholderFragment() {
        }

        /**
         * Stores 603 - position so that section numbers count down as page positions count up,
         * which makes the opening page's number equal curr.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {

            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", 603 - sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.content_content, container, false);
            textView = (TextView) rootView.findViewById(R.id.txtContent);
            imgSearch = (ImageView) rootView.findViewById(R.id.imgSearch);
            LayoutSearch = (RelativeLayout) rootView.findViewById(R.id.LayoutSearch);
            edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
            scrView = (ScrollView) rootView.findViewById(R.id.scrView);
            // Settings come from the default shared preferences reached through App.getContext(),
            // read once each time the view is built.
            shp = PreferenceManager.getDefaultSharedPreferences(App.getContext());

            // Gandom is the default; setting_font values 0 to 3 pick one of four fonts, and any
            // other value keeps this one.
            Typeface tf = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/Gandom.ttf");

            if (shp.getInt("setting_font", 1) == 0) {
                tf = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/AdobeArabic.ttf");
            } else if (shp.getInt("setting_font", 1) == 1) {
                tf = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/Gandom.ttf");
            } else if (shp.getInt("setting_font", 1) == 2) {
                tf = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/Samim.ttf");
            } else if (shp.getInt("setting_font", 1) == 3) {
                tf = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/Shabnam.ttf");
            }


            // Toggles the search bar. Showing it animates it open, enables the field and asks for
            // the keyboard; hiding it animates it closed and dismisses the keyboard through the
            // root view's window token.
            imgSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (layoutVisible == 0) {
                        LayoutSearch.setVisibility(View.VISIBLE);
                        Animation open_radio_layout =
                                AnimationUtils.loadAnimation(App.getContext(),
                                        R.anim.open_radio_layout);
                        LayoutSearch.startAnimation(open_radio_layout);
                        layoutVisible = 1;
                        edtSearch.setEnabled(true);
                        edtSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);
                    } else if (layoutVisible == 1) {
                        LayoutSearch.setVisibility(View.GONE);
                        Animation close_radio_layout =
                                AnimationUtils.loadAnimation(App.getContext(),
                                        R.anim.close_radio_layout);
                        LayoutSearch.startAnimation(close_radio_layout);
                        layoutVisible = 0;
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    }


                }
            });

            edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the keyboard's search action is handled; other actions return false, so
                    // the field keeps its default behaviour for them.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                        if (edtSearch.getText().length() != 0) {
                            // The pattern escapes $ because split takes a regex. Typed text seldom
                            // contains the separator, so this normally yields the whole input as
                            // one term. Type 1 makes performSearch show a toast for each term it
                            // cannot find.
                            String[] searcharray = edtSearch.getText().toString().split("!@#\\$");
                            performSearch(searcharray, 1);
                            LayoutSearch.setVisibility(View.GONE);
                            Animation close_radio_layout =
                                    AnimationUtils.loadAnimation(App.getContext(),
                                            R.anim.close_radio_layout);
                            LayoutSearch.startAnimation(close_radio_layout);
                            layoutVisible = 0;

                        }
                        // The action counts as handled even when the field is empty, so nothing
                        // else reacts to it.
                        handled = true;
                    }
                    return handled;
                }


            });


            textView.setTypeface(tf);
            // One-argument setTextSize uses scaled pixels; 20 applies when the setting was never
            // stored.
            textView.setTextSize(shp.getInt("setting_font_size", 20));
            // The spacing multiplier is 1 plus a tenth per setting step, so the default 1 gives
            // 1.1 and a setting of 5 gives 1.5.
            textView.setLineSpacing(0, 1.0f + (shp.getInt("setting_font_space", 1)) * 0.1f);
            final AutofitTextView txtTitle = (AutofitTextView) rootView.findViewById(R.id.txtTitle);
            final int sec_number = getArguments().getInt("section_number");
            // Snapshot of curr taken when the view is built; together with sec_number it decides
            // which entry this page and its favorite button refer to.
            final int currPos = curr;

            try {
                // Failures here are only printed, and execution continues to getReadableDatabase.
                db.createDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                db.openDataBase();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }

            sql = db.getReadableDatabase();

            imgFav = (ImageView) rootView.findViewById(R.id.imgFav);
            imgFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds this page's entry with the same three-way rule that fills the page,
                    // then flips its favorite flag.
                    int currFav = 0;
                    int currId = 0;
                    if (currPos == sec_number) {
                        cursor = sql.rawQuery("SELECT CategoryID, favorite FROM WebSite_MetaDataDB where CategoryID = ?", new String[]{id});
                        cursor.moveToFirst();
                        currFav = cursor.getInt(1);
                        currId = cursor.getInt(0);
                    } else if (currPos > sec_number) {

                        int diff = currPos - sec_number;
                        // Rows below the opening CategoryID come nearest first, limited to diff.
                        // The loop keeps the last row read, which is the entry diff steps away;
                        // for example, diff 3 reads three rows and ends on the third. With fewer
                        // rows than diff, it ends on the farthest one that exists.
                        cursor = sql.rawQuery("SELECT CategoryID, favorite FROM WebSite_MetaDataDB WHERE CategoryID < ? and (not Tafsir isnull or not Tafsir like '') ORDER BY CategoryID desc LIMIT " + String.valueOf(diff), new String[]{id});
                        cursor.moveToFirst();
                        do {
                            currFav = cursor.getInt(1);
                            currId = cursor.getInt(0);
                        } while (cursor.moveToNext());
                    } else if (currPos < sec_number) {
                        int diff = sec_number - currPos;
                        // Mirror of the lower case: higher CategoryIDs in ascending order, nearest
                        // first, keeping the last of up to diff rows.
                        cursor = sql.rawQuery("SELECT CategoryID, favorite FROM WebSite_MetaDataDB WHERE CategoryID > ? and (not Tafsir isnull or not Tafsir like '') ORDER BY CategoryID asc LIMIT " + String.valueOf(diff) + ";", new String[]{id});
                        cursor.moveToFirst();
                        do {
                            currFav = cursor.getInt(1);
                            currId = cursor.getInt(0);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();


                    // Only 0 and 1 are toggled, so any other stored value leaves both row and icon
                    // unchanged. The update targets the CategoryID just read, so the tapped page's
                    // entry changes.
                    if (currFav == 1) {
                        sql = db.getReadableDatabase();
                        ContentValues value = new ContentValues();
                        value.put("favorite", 0);
                        try {
                            sql.update("WebSite_MetaDataDB", value, "CategoryID=" + currId, null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        imgFav.setImageResource(R.drawable.unfav);
                    } else if (currFav == 0) {
                        ContentValues value = new ContentValues();
                        value.put("favorite", 1);
                        try {
                            sql.update("WebSite_MetaDataDB", value, "CategoryID=" + currId, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        imgFav.setImageResource(R.drawable.fav);
                    }
                }
            });


            // Load the entry for this page, counted from the opened entry
            if (currPos == sec_number) {
                cursor1 = sql.rawQuery("SELECT WebSite_CategoryDB.Title, WebSite_MetaDataDB.Tafsir, WebSite_MetaDataDB.favorite, WebSite_MetaDataDB.Comment FROM WebSite_MetaDataDB, WebSite_CategoryDB where WebSite_CategoryDB.CategoryID = WebSite_MetaDataDB.CategoryID and  WebSite_MetaDataDB.CategoryID = ?;", new String[]{id});
                cursor1.moveToFirst();
                // The HTML Tafsir is reduced to plain text with Persian digits; tmpfooter adds a
                // separator line, a fixed footnote label and the converted Comment column.
                String tmpfooter = ConvertNumeric((Html.fromHtml(cursor1.getString(1)).toString())) + "\n \n ------------------------------ \n پی نوشت: \n" + (ConvertNumeric(Html.fromHtml(cursor1.getString(3)).toString()));
                String tmp = (ConvertNumeric(Html.fromHtml(cursor1.getString(1)).toString())) + "\n\n";
                // A Comment of two characters or fewer counts as empty, so the footer appears only
                // for longer comments.
                if (!(cursor1.getString(3).length() <= 2)) {
                    textView.setText(tmpfooter);
                } else {
                    textView.setText(tmp);
                }
                txtTitle.setText(ConvertNumeric(cursor1.getString(0)));


                // The icon follows the stored flag; values other than 0 and 1 keep the layout's
                // default image.
                if (cursor1.getInt(2) == 0) {
                    imgFav.setImageResource(R.drawable.unfav);
                } else if (cursor1.getInt(2) == 1) {
                    imgFav.setImageResource(R.drawable.fav);
                }
                cursor1.close();
            } else if (currPos > sec_number) {

                int diff = currPos - sec_number;
                // Same nearest-first LIMIT rule as the favorite lookup, joined with the category
                // table for the title. Each pass overwrites the views, so the page ends up showing
                // the entry diff steps lower.
                cursor2 = sql.rawQuery("SELECT WebSite_CategoryDB.Title, WebSite_MetaDataDB.Tafsir, WebSite_MetaDataDB.favorite, WebSite_MetaDataDB.Comment FROM WebSite_MetaDataDB, WebSite_CategoryDB where WebSite_CategoryDB.CategoryID = WebSite_MetaDataDB.CategoryID and  WebSite_MetaDataDB.CategoryID < ? and (not WebSite_MetaDataDB.Tafsir isnull or not WebSite_MetaDataDB.Tafsir like '') ORDER BY WebSite_MetaDataDB.CategoryID desc LIMIT " + String.valueOf(diff), new String[]{id});
                cursor2.moveToFirst();
                // The do-while reads before testing, so the query must return at least one row for
                // moveToFirst to land on.
                do {
                    String tmpfooter = ConvertNumeric((Html.fromHtml(cursor2.getString(1)).toString())) + "\n \n ------------------------------ \n پی نوشت: \n" + (ConvertNumeric(Html.fromHtml(cursor2.getString(3)).toString()));
                    String tmp = (ConvertNumeric(Html.fromHtml(cursor2.getString(1)).toString())) + "\n\n";
                    if (!(cursor2.getString(3).length() <= 2)) {
                        textView.setText(tmpfooter);
                    } else {
                        textView.setText(tmp);
                    }
                    txtTitle.setText(ConvertNumeric(cursor2.getString(0)));

                    if (cursor2.getInt(2) == 0) {
                        imgFav.setImageResource(R.drawable.unfav);
                    } else if (cursor2.getInt(2) == 1) {
                        imgFav.setImageResource(R.drawable.fav);
                    }
                } while (cursor2.moveToNext());
                cursor2.close();

            } else if (currPos < sec_number) {
                int diff = sec_number - currPos;
                // Higher-direction counterpart: the page ends on the entry diff steps above the
                // opening CategoryID.
                cursor3 = sql.rawQuery("SELECT WebSite_CategoryDB.Title, WebSite_MetaDataDB.Tafsir, WebSite_MetaDataDB.favorite, WebSite_MetaDataDB.Comment FROM WebSite_MetaDataDB, WebSite_CategoryDB where WebSite_CategoryDB.CategoryID = WebSite_MetaDataDB.CategoryID and  WebSite_MetaDataDB.CategoryID > ? and (not WebSite_MetaDataDB.Tafsir isnull or not WebSite_MetaDataDB.Tafsir like '') ORDER BY WebSite_MetaDataDB.CategoryID asc LIMIT " + String.valueOf(diff), new String[]{id});
                cursor3.moveToFirst();
                do {
                    String tmpfooter = ConvertNumeric((Html.fromHtml(cursor3.getString(1)).toString())) + "\n \n ------------------------------ \n پی نوشت: \n" + (ConvertNumeric(Html.fromHtml(cursor3.getString(3)).toString()));
                    String tmp = (ConvertNumeric(Html.fromHtml(cursor3.getString(1)).toString())) + "\n\n";
                    if (!(cursor3.getString(3).length() <= 2)) {
                        textView.setText(tmpfooter);
                    } else {
                        textView.setText(tmp);
                    }
                    txtTitle.setText(ConvertNumeric(cursor3.getString(0)));

                    if (cursor3.getInt(2) == 0) {
                        imgFav.setImageResource(R.drawable.unfav);
                    } else if (cursor3.getInt(2) == 1) {
                        imgFav.setImageResource(R.drawable.fav);
                    }
                } while (cursor3.moveToNext());
                cursor3.close();

            }


            // Type 0 keeps performSearch silent about absent terms, since every page runs the
            // intent's search and most pages will lack them.
            if (!(search.equals("null"))) {
                // searchType 1 splits on the literal "!@#$". Any other value splits on spaces, so
                // each word is highlighted on its own.
                if (searchType == 1) {
                    String[] searcharray = ConvertSpecial(search).split("!@#\\$");
                    performSearch(searcharray, 0);
                } else {
                    String[] searcharray = ConvertSpecial(search).split(" ");
                    performSearch(searcharray, 0);
                }
            }

            // Replaces the selection menu with the app's own menu and strips the system
            // select-all, copy and share items, so only the custom actions remain.
            textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                    getActivity().getMenuInflater().inflate(R.menu.text_menu, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                    menu.removeItem(android.R.id.selectAll);
                    menu.removeItem(android.R.id.copy);
                    menu.removeItem(android.R.id.shareText);
                    // An empty title keeps the action bar free of a caption while text is
                    // selected.
                    actionMode.setTitle("");

                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                    // Stays false when the notes app is missing, so that case opens the store page
                    // and reports the click as unhandled.
                    boolean b = false;
                    switch (menuItem.getItemId()) {

                        case R.id.menu_item_note: {
                            // Sends the selection to an external notes app through its action
                            // string, with the page title as path and the opening id twice in the
                            // "other" extra. If that package is not installed, OpenAppPage leads
                            // the user to get it.
                            if (!isPackageInstalled("mj.ghadir.note", getActivity())) {
                                OpenAppPage();
                            } else {
                                b = true;
                                Intent i = new Intent("mj.ghadir.note.add_content");
                                i.setType("text/plain");
                                i.putExtra("fromApp", 9);
                                i.putExtra("text", getSelectedText());
                                i.putExtra("path", txtTitle.getText().toString());
                                i.putExtra("app", "مسائل مبتلی به");
                                i.putExtra("other", id + ":" + id);
                                startActivity(i);
                            }
                            break;
                        }
                        case R.id.menu_item_copy: {
                            b = true;
                            ClipboardManager clipboard = (ClipboardManager)
                                    getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("جامع", getSelectedText());
                            clipboard.setPrimaryClip(clip);
                            // Finishing the action mode closes the selection bar once the copy is
                            // done.
                            actionMode.finish();
                            break;
                        }
                        case R.id.menu_item_share: {
                            b = true;
                            // shareIntent shows a toast instead when nothing is selected.
                            shareIntent(getSelectedText());
                            break;
                        }
                    }
                    return b;
                }

                @Override
                public void onDestroyActionMode(ActionMode actionMode) {

                }
            });

            imgShare = (ImageButton) rootView.findViewById(R.id.imgShare);
            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dialog with two ways to share the whole page: the positive button sends it
                    // to the notes app, and the negative one offers it to any app through a
                    // chooser.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                    // set title
                    alertDialogBuilder.setTitle("");

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("نحوه به اشتراک گذاری آیه مورد نظر را انتخاب کنید")
                            .setPositiveButton("افزودن به پژوهشیار", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (!isPackageInstalled("mj.ghadir.note", getActivity())) {
                                        OpenAppPage();
                                    } else {
                                        Intent i = new Intent("mj.ghadir.note.add_content");
                                        i.setType("text/plain");
                                        i.putExtra("fromApp", 9);
                                        i.putExtra("text", textView.getText().toString());
                                        i.putExtra("path", txtTitle.getText().toString());
                                        i.putExtra("app", "مسائل مبتلی به");
                                        // The click parameter named id shadows the static field
                                        // here, so the class name is needed to reach the opening
                                        // CategoryID.
                                        i.putExtra("other", ContentPager.id + ":" + ContentPager.id);
                                        startActivity(i);
                                    }
                                }
                            })
                            .setNegativeButton("اشتراک گذاری با دیگران", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    // The shared text is the title, the body and a fixed footer
                                    // naming the app with a web address.
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, txtTitle.getText().toString() + "\n" + textView.getText().toString() + "\n\n" + "نرم افزار مسائل مبتلا به\n\nhttps://publisher.example");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                                    startActivity(Intent.createChooser(shareIntent, "Share..."));
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // show it
                    alertDialog.show();

                }
            });


            return rootView;
        }


        /**
         * Highlights every occurrence of each term in yellow. The page text goes through
         * ConvertSpecial and each term through ConvertNumeric, so a typed Arabic yeh or ASCII
         * digit still matches the stored form. Type 1 shows a toast for each term not found, and
         * type 0 stays silent.
         */
        public void performSearch(String[] txt, int type) {
            // The keyboard is hidden first, using whichever view currently holds focus, if any.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // One Spannable collects the highlights of all terms, so earlier terms stay
            // highlighted when later ones are added.
            Spannable WordtoSpan = new SpannableString(ConvertSpecial(textView.getText().toString()));
            int i;
            for (int j = 0; j < txt.length; j++) {
                arrayCount = new ArrayList<Integer>();
                i = ConvertSpecial(textView.getText().toString()).indexOf(ConvertNumeric(txt[j]));
                // The length check skips empty terms, for which indexOf would return 0; splitting
                // on spaces produces them from doubled spaces, and they are treated as not found.
                if (i >= 0 && txt[j].length() > 0) {
                    arrayCount.add(i);
                    while (i >= 0) {
                        // Example: in text "abcab" with term "ab", this highlights 0 to 2. The
                        // next search from 1 finds 3 and highlights 3 to 5, and the search from 4
                        // returns -1, so arrayCount ends as 0, 3, -1.
                        WordtoSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), i, i + ConvertNumeric(txt[j]).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Searching again from i + 1 also finds overlapping matches.
                        i = (ConvertSpecial(textView.getText().toString()).indexOf(ConvertNumeric(txt[j]), i + 1));
                        arrayCount.add(i);
                    }
                    // The text is replaced only when a term matched; later terms search the same
                    // characters, because spans leave the string itself unchanged.
                    textView.setText(WordtoSpan, TextView.BufferType.SPANNABLE);
                } else {
                    if (type == 1) {
                        Toast.makeText(getActivity(), "عبارت « " + txt[j] + " » یافت نشد", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * Returns the trimmed selection, or an empty string when the text view does not hold
         * focus.
         */
        private String getSelectedText() {
            int length = textView.getText().length();
            String selectedText = "";
            if (textView.isFocused()) {
                int selStart = textView.getSelectionStart();
                int selEnd = textView.getSelectionEnd();

                // Selection ends can come in either order and are -1 when nothing is selected, so
                // they are ordered and clamped at 0; with no selection both become 0 and the
                // result is empty.
                int min = Math.max(0, Math.min(selStart, selEnd));
                int max = Math.max(0, Math.max(selStart, selEnd));

                selectedText = textView.getText().subSequence(min, max).toString().trim();
            }
            return selectedText;
        }

        private void shareIntent(String Text) {
            // Empty text shows the empty_text message instead of opening a chooser.
            if (!(Text.equals(""))) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "subject here");
                shareIntent.putExtra(Intent.EXTRA_TEXT, Text);
                startActivity(Intent.createChooser(shareIntent, "Share Via"));
            } else {
                Toast.makeText(getActivity(), R.string.empty_text, Toast.LENGTH_LONG).show();
            }

        }

        /**
         * Asks the package manager for the package; NameNotFoundException means it is not
         * installed.
         */
        private boolean isPackageInstalled(String packagename, Context context) {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * Opens the notes app's listing in a store app when that store is installed, restricting
         * the intent to the store's package; otherwise it opens a fixed web page in a browser.
         */
        private void OpenAppPage() {
            if (isPackageInstalled("com.farsitel.bazaar", getActivity())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("bazaar://details?id=" + "mj.ghadir.note"));
                intent.setPackage("com.farsitel.bazaar");
                startActivity(intent);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://publisher.example/main.aspx?lid=0&typeinfo=27"));
                startActivity(i);
            }
        }

    }

}
