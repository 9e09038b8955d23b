/*
 * Searches a bundled SQLite database of commentary text joined to its categories and shows the
 * hits in a RecyclerView with a count. onCreate opens the database and wires the UI; releasing the
 * search button with at least two characters starts AsyncSearch, which calls createList on a
 * background thread. createList reads the mode last stored by onCheckedChanged (whole phrase, all
 * words, or any word), builds a parameterised LIKE query, and sets resultCount, which
 * onPostExecute then shows beside a fresh adapter. Digits in displayed text are rewritten as
 * Extended Arabic-Indic digits.
 */
package ir.lormevel.kasiralebtela.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iaraby.db.helper.Config;
import com.iaraby.db.helper.DatabaseHelper;

import ir.lormevel.kasiralebtela.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StartActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

    ContactAdapter ca;
    RecyclerView recList;
    EditText editText;
    TextView tv;
    /**
     * Reused for every query and closed in createList's finally blocks, so they hold nothing open
     * between searches.
     */
    public Cursor cursor, cursor_id;
    public ArrayAdapter adapter;
    Context context;
    Config config;
    public SQLiteDatabase sql;
    RadioGroup radioGroup;
    RelativeLayout layoutRadio;
    Animation slide_in_bottom;
    ImageView imgRadio;
    /**
     * Tracks the options panel: 0 hidden, 1 shown; only the imgRadio click handler flips it.
     */
    int layoutVisible = 0;
    /**
     * Defaults to the whole-phrase mode until the user picks another radio button.
     */
    int RadioID = R.id.rbNormal;
    public static String PACKAGE_NAME;
    /**
     * Reset and counted up by createList, then read by onPostExecute for the label.
     */
    int resultCount = 0;

    @Override
    protected void attachBaseContext(Context newBase) {

        // Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        //region DB Setup
        context = getApplicationContext();
        // Opens the database named Kasir.db at version 1; an IOException from createDatabase is
        // only printed and the code still goes on to open it.
        config = new Config("Kasir.db", 1, this);
        DatabaseHelper dbHelper = new DatabaseHelper(config);
        try {
            dbHelper.createDatabase();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        sql = dbHelper.getWritableDatabase();
        // endregion

        editText = (EditText) findViewById(R.id.search);
        imgRadio = (ImageView) findViewById(R.id.imgRadio);

        slide_in_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom);
        // The slide animation plays on the toggle image while the panel is closed; it is cleared
        // when the panel opens and restarted when it closes.
        imgRadio.startAnimation(slide_in_bottom);
        layoutRadio = (RelativeLayout) findViewById(R.id.LayoutRadio);

        imgRadio.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (layoutVisible == 0) {
                    layoutRadio.setVisibility(View.VISIBLE);
                    Animation open_radio_layout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.open_radio_layout);
                    layoutRadio.startAnimation(open_radio_layout);
                    layoutVisible = 1;
                    imgRadio.setImageResource(R.drawable.close_search);
                    imgRadio.clearAnimation();
                } else if (layoutVisible == 1) {
                    // Visibility becomes GONE before the closing animation starts, and the image
                    // switches back to the open icon.
                    layoutRadio.setVisibility(View.GONE);
                    Animation close_radio_layout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.close_radio_layout);
                    layoutRadio.startAnimation(close_radio_layout);
                    layoutVisible = 0;
                    imgRadio.setImageResource(R.drawable.open_search);
                    imgRadio.startAnimation(slide_in_bottom);
                }
            }
        });

        // Search Button
        Button btnSearch = (Button) findViewById(R.id.btnSearch);

        // Result Count
        tv = (TextView) findViewById(R.id.text);

        //region Set font to this Button and TextView

        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/Gandom.ttf");
        btnSearch.setTypeface(tf);
        tv.setTypeface(tf);
        //endregion

        recList = (RecyclerView) findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        radioGroup = (RadioGroup) findViewById(R.id.rgSearch);
        radioGroup.setOnCheckedChangeListener(this);
        recList.setLayoutManager(llm);
        btnSearch.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent motionevent) {

                // Any touch with at least two characters typed already reveals the count label,
                // before the finger is lifted.
                if (editText.getText().length() >= 2)
                    tv.setVisibility(View.VISIBLE);
                // The search runs only on ACTION_UP. Short input shows a toast and returns true to
                // consume the event; otherwise false is returned so the button's normal handling
                // continues.
                if (motionevent.getAction() == MotionEvent.ACTION_UP) {
                    if (editText.getText().length() < 2) {
                        Toast.makeText(StartActivity.this, "لطفا بیش تر از یک کاراکتر جستجو کنید !", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // The Editable itself is passed and is read as text only inside createList on
                    // the worker thread.
                    new AsyncSearch().execute(editText.getText());
                }

                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate, after which no search can run.
        sql.close();
    }

    //region Search function, it use to search specially one word or withs spaces
    private List<StructSearch> createList(Editable editable) {
        String sq = null;
        int searchType = 0;
        resultCount = 0;
        // Every U+06CC character in the input is replaced with U+0649 before matching.
        String _Text = ConvertSpecial(editable.toString());
        // Bound values for the LIKE placeholders
        List<String> args = new ArrayList<String>();

        // Normal Search
        if (RadioID == R.id.rbNormal) {
            // Whole-phrase mode: input "a b" binds the single pattern "%a b%".
            sq = "WebSite_MetaDataDB.Tafsir like ?";
            args.add("%" + _Text + "%");
            searchType = 1;
        }
        // And Search
        else if (RadioID == R.id.rbAnd) {
            // Splitting on each single space means two adjacent spaces yield an empty token, whose
            // pattern "%%" matches every row.
            String[] lstText = Pattern.compile(" ", Pattern.LITERAL).split(_Text);
            for (String Result : lstText) {
                sq += " WebSite_MetaDataDB.Tafsir like ? and";
                args.add("%" + Result + "%");
            }

            // strip the leading "null" and the trailing "and"
            sq = sq.substring(4, sq.length() - 3);
            Log.i("ok", sq);
            searchType = 2;
        }
        // Or Search
        else if (RadioID == R.id.rbOr) {
            // Any-word mode skips empty tokens. The clause starts with the literal text null, and
            // in SQL NULL OR x is true only when x is, so "a b" filters like "Tafsir like %a% or
            // Tafsir like %b%". If every token is empty, or no known mode is set, the WHERE
            // becomes (null) and matches no rows.
            String[] lstText = Pattern.compile(" ", Pattern.LITERAL).split(_Text);
            for (String Result : lstText) {
                if (Result.length() == 0)
                    continue;
                sq += " or WebSite_MetaDataDB.Tafsir like ?";
                args.add("%" + Result + "%");
            }

            searchType = 3;
        }

        // Return Value
        List<StructSearch> result = new ArrayList<StructSearch>();

        try {
            // Search terms reach the query only as bound arguments, one per ? in sq, in the same
            // order they were added to args; the join condition sits in the WHERE clause.
            cursor = sql.rawQuery("SELECT WebSite_MetaDataDB.Tafsir, WebSite_MetaDataDB.CategoryID, WebSite_CategoryDB.Title, WebSite_CategoryDB.ParentID FROM WebSite_MetaDataDB " +
                    "inner join WebSite_CategoryDB WHERE (" + sq + ") and  WebSite_MetaDataDB.CategoryID = WebSite_CategoryDB.CategoryID", args.toArray(new String[0]));

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    StructSearch ci = new StructSearch();
                    ci.searchText = _Text;
                    ci.searchType = searchType;
                    ci.Title = GetFarsiNumber(cursor.getString(cursor.getColumnIndex("WebSite_CategoryDB.Title")));
                    ci.Comment = GetFarsiNumber(cursor.getString(cursor.getColumnIndex("WebSite_MetaDataDB.Tafsir")));
                    ci.parentID = cursor.getInt(cursor.getColumnIndex("WebSite_CategoryDB.ParentID"));
                    ci.ID = cursor.getInt(cursor.getColumnIndex("WebSite_MetaDataDB.CategoryID"));
                    // For each hit, the parent category is looked up by ParentID; the condition
                    // excludes negative parent ids, and if several rows match, the last Title
                    // wins. Subject stays null when no parent row is found.
                    cursor_id = sql.rawQuery("SELECT Title,ParentID FROM WebSite_CategoryDB WHERE CategoryID =" + ci.parentID + " AND (ParentID = 0 OR ParentID > 0)", null);
                    try {
                        if (cursor_id != null && cursor_id.moveToFirst()) {
                        	do {
                                ci.Subject = GetFarsiNumber(cursor_id.getString(cursor_id.getColumnIndex("Title")));
                            } while (cursor_id.moveToNext());
                        }

                    } catch (Exception e) {
                        Log.i("xxx", "You have an error");

                    } finally {
                        if (cursor_id != null)
                            cursor_id.close();
                    }
                    result.add(ci);
                    resultCount++;

                } while (cursor.moveToNext());
                adapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            // Any failure ends the loop and is logged, but rows gathered so far are still
            // returned.
            Log.i("xxx", "You have an error");

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only records the chosen mode; it takes effect at the next search.
        RadioID = checkedId;

    }

    public String GetFarsiNumber(String str) {
        // Maps ASCII digits to U+06F0 to U+06F9, e.g. "12" becomes "۱۲"; other characters are
        // untouched.
        return str.replace("0", "\u06f0").replace("1", "\u06f1").replace("2", "\u06f2").replace("3", "\u06f3").replace("4", "\u06f4").replace("5", "\u06f5").replace("6", "\u06f6").replace("7", "\u06f7").replace("8", "\u06f8").replace("9", "\u06f9");
    }

    public static String ConvertSpecial(String str) {
        return str.replace("\u06cc", "\u0649");
    }

    private class AsyncSearch extends AsyncTask<Editable, Void, List<StructSearch>> {

        /**
         * Created with the activity when the task object is built, shown in onPreExecute.
         */
        ProgressDialog pd = new ProgressDialog(StartActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setTitle("در حال جستجو...");
            // The dialog cannot be cancelled by the user; only onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected List<StructSearch> doInBackground(Editable... params) {
            return createList(params[0]);
        }

        @Override
        public void onPostExecute(List<StructSearch> result) {
            super.onPostExecute(result);
            pd.dismiss();
            // A new adapter replaces the previous result list on every search.
            ContactAdapter ca = new ContactAdapter(result, context);
            recList.setAdapter(ca);
            tv.setVisibility(View.VISIBLE);
            // With 5 hits the label reads "۵" followed by a space and the R.string.result text.
            tv.setText(GetFarsiNumber(String.valueOf(resultCount) + " " + getResources().getString(R.string.result)));
        }
    }

    // endregion
}
