/*
 * Shows the entries marked favourite as a plain list of titles and opens ContentPager on the one
 * tapped. The database is opened once in onCreate and queried again in every onResume. ids and the
 * adapter's titles are filled in the same order from the same cursor, so a list position indexes
 * both.
 */
package ir.lormevel.kasiralebtela;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the entries marked favourite; a tap opens the reader on one.
 */
public class Favorite extends Activity {

    ListView lstFavorite;
    SQLiteDatabase sql;
    /**
     * CategoryID strings, one per list row, in the same order as the titles shown.
     */
    ArrayList<String> ids = new ArrayList<String>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite);

        TextView favoriteTitle = (TextView) findViewById(R.id.favoriteTitle);
        favoriteTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Gandom.ttf"));
        favoriteTitle.setText(getResources().getStringArray(R.array.main_menu_item)[1]);

        DBHandler db = new DBHandler();
        try {
            // A failure to create the database is only printed, and the next line still opens
            // whatever database is there.
            db.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This writable handle is kept for the activity's whole life and used by every onResume.
        sql = db.getWritableDatabase();

        lstFavorite = (ListView) findViewById(R.id.lstFavorite);
        lstFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(Favorite.this, ContentPager.class);
                // These are the same extras ReaderTest uses to open an entry without a search: the
                // id as a String and the text "null" for search.
                i.putExtra("id", ids.get(position));
                i.putExtra("search", "null");
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // read again each time, so an entry unmarked in the reader is gone
        ids.clear();
        ArrayList<String> titles = new ArrayList<String>();
        // Joins each favourite metadata row to its category title and orders by CategoryID, so the
        // list order stays the same between resumes.
        Cursor cursor = sql.rawQuery("SELECT WebSite_MetaDataDB.CategoryID, WebSite_CategoryDB.Title FROM WebSite_MetaDataDB, WebSite_CategoryDB WHERE WebSite_CategoryDB.CategoryID = WebSite_MetaDataDB.CategoryID AND WebSite_MetaDataDB.favorite = ? ORDER BY WebSite_MetaDataDB.CategoryID", new String[]{"1"});
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
                // ReaderTest shows ConvertNumeric turning Latin digits into Persian ones.
                titles.add(ContentPager.ConvertNumeric(cursor.getString(1)));
            }
        } finally {
            // Closing in finally releases the cursor even if reading throws.
            cursor.close();
        }
        // A new adapter on each resume replaces the previous list entirely.
        lstFavorite.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }
}
