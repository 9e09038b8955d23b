/*
 * Shows a category tree read from a bundled SQLite database, beside a slide-out menu drawer.
 * onCreate opens the database and starts AsyncLoadTree, which adds top-level rows (ParentID 0) to
 * root off the UI thread; onPostExecute then builds the tree view. A node's children are queried
 * on its first click, and arrayIDcache stops a second load; a node without children opens
 * ContentPager with its category id. Title digits are shown as Extended Arabic-Indic digits, and
 * back closes the drawer or needs a double press to exit.
 */
package ir.lormevel.kasiralebtela;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.ronash.pushe.Pushe;

import com.google.analytics.tracking.android.EasyTracker;
import com.iaraby.db.helper.Config;
import com.iaraby.db.helper.DatabaseHelper;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import holder.IconTreeItemHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends Activity {

	DrawerLayout drawer;
	ViewGroup containerView;
	private DrawerArrowDrawable drawerArrowDrawable;
	/**
	 * Last drawer slide fraction, from 0 (closed) to 1 (open).
	 */
	private float offset;
	private boolean flipped;
	private TextView statusBar;
	private TextView toolbar;
	private AndroidTreeView tView;
	TreeNode root;
	/**
	 * Kept because the tree view is only built later, in onPostExecute.
	 */
	Bundle savState;
	private boolean doubleBackToExitPressedOnce = false;

	// ids of nodes whose children have already been loaded
	ArrayList<Integer> arrayIDcache = new ArrayList<Integer>();

	Config config;
	SQLiteDatabase sql;
	/**
	 * Used only by AsyncLoadTree for the top-level query.
	 */
	Cursor cursor;

	SharedPreferences shp;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply its fonts to inflated views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		savState = savedInstanceState;

		containerView = (ViewGroup) findViewById(R.id.container);
		statusBar = (TextView) findViewById(R.id.status_bar);
		toolbar = (TextView) findViewById(R.id.toolbars);

		Pushe.initialize(this,true);
		
		
		shp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		
		root = TreeNode.root();
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ImageView arrow = (ImageView) findViewById(R.id.drawer_indicator);
		Resources resources = getResources();

		MenuMainFragment menuMain = new MenuMainFragment();
		FragmentManager fm = getFragmentManager();
		// Puts the menu fragment into the drawer's menu_fragment container.
		fm.beginTransaction().replace(R.id.menu_fragment, menuMain).commit();

		drawerArrowDrawable = new DrawerArrowDrawable(resources);
		drawerArrowDrawable.setStrokeColor(resources.getColor(R.color.white));
		arrow.setImageDrawable(drawerArrowDrawable);

		drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				offset = slideOffset;
				// Flip switches only near the ends, at 0.995 and above or 0.005 and below; in
				// between it keeps its last value, so the arrow holds its orientation mid-drag.
				if (offset >= 0.995) {
					flipped = true;
					drawerArrowDrawable.setFlip(flipped);
				} else if (offset <= 0.005) {
					flipped = false;
					drawerArrowDrawable.setFlip(flipped);
				}
				// The raw offset is passed on every slide event.
				drawerArrowDrawable.setParameter(offset);
			}
		});

		arrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the start drawer open or closed.
				if (drawer.isDrawerVisible(Gravity.START)) {
					drawer.closeDrawer(Gravity.START);

				} else {
					drawer.openDrawer(Gravity.START);
				}

			}
		});

		// Database name "Kasir.db" with version 1.
		config = new Config("Kasir.db", 1, this);
		DatabaseHelper db = new DatabaseHelper(config);
		try {
			// An IOException is only printed; getWritableDatabase is still called below.
			db.createDatabase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		sql = db.getWritableDatabase();
		// Started after sql is assigned, since the background task queries it.
		new AsyncLoadTree().execute();

	}

	public void createTree(Bundle savedInstanceState) {

		// Built over root, which AsyncLoadTree has already filled with top-level nodes.
		tView = new AndroidTreeView(this, root);
		tView.setDefaultAnimation(false);
		tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
		tView.setDefaultViewHolder(IconTreeItemHolder.class);
		tView.setDefaultNodeClickListener(nodeClickListener);
		tView.setDefaultNodeLongClickListener(nodeLongClickListener);
		containerView.addView(tView.getView());
		if (savedInstanceState != null) {
			// Restores the tree only if the bundle holds a non-empty "tState" string.
			String state = savedInstanceState.getString("tState");
			if (!TextUtils.isEmpty(state)) {
				tView.restoreState(state);
			}
		}
	}

	private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
		@Override
		public void onClick(TreeNode node, Object value) {
			IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) value;

			// Runs a fresh child query on every click.
			if (checkChild(item.id)) {
				// load children lazily, only the first time the node is opened
				if (arrayIDcache.contains(Integer.parseInt(item.id))) {
				} else {
					fillSeconarySubject(node, item.id);
					// The id is parsed as an int, so a non-numeric id throws
					// NumberFormatException.
					arrayIDcache.add(Integer.parseInt(item.id));
				}

			} else {

				Log.i("okoko", String.valueOf(item.id));
				// Leaf node: passes the id and the literal string "null" as the "search" extra.
				Intent i = new Intent(MainActivity.this, ContentPager.class);
				i.putExtra("id", item.id);
				i.putExtra("search", "null");
				startActivity(i);

			}

			// Updated on every click, whether branch or leaf.
			statusBar.setText("Last clicked: " + item.text);

		}
	};

	private TreeNode.TreeNodeLongClickListener nodeLongClickListener = new TreeNode.TreeNodeLongClickListener() {
		@Override
		public boolean onLongClick(TreeNode node, Object value) {
			return true;
		}
	};

	private void fillSeconarySubject(TreeNode node, String id) {

		TreeNode SeconarySubject;

		Random objrand = new Random();
		// nextInt(10) + 1 gives a value from 1 to 10, shared by all children added in this call;
		// top-level nodes get 0.
		int level = objrand.nextInt(10) + 1;

		// Rows whose ParentID equals id, in OrderView order; the id is placed straight into the
		// SQL text.
		Cursor cursor = sql
				.rawQuery(
						"SELECT CategoryID,Title,Comment,ParentID "
								+ ",(SELECT COUNT (*) FROM WebSite_CategoryDB b WHERE b.ParentID = a.CategoryID) as My_childCounts "
								+ "FROM WebSite_CategoryDB a WHERE ParentID = "
								+ id + " order by OrderView asc", null);

		try {

			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						// One more query per row decides the folder or file icon and the true or
						// false flag.
						if (checkChild(cursor.getString(0))) {
							SeconarySubject = new TreeNode(
									new IconTreeItemHolder.IconTreeItem(
											R.string.ic_folder,
											GetFarsiNumber(cursor.getString(1)),
											cursor.getString(0), true, level));
							node.addChildren(SeconarySubject);
						} else {
							SeconarySubject = new TreeNode(
									new IconTreeItemHolder.IconTreeItem(
											R.string.ic_drive_file,
											GetFarsiNumber(cursor.getString(1)),
											cursor.getString(0), false, level));
							node.addChildren(SeconarySubject);
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {

		} finally {
			// Closed in finally, so every path releases the cursor.
			cursor.close();
		}

	}

	private Boolean checkChild(String id) {
		// True exactly when at least one row has ParentID equal to id.
		Boolean hasChild = false;

		Cursor cursor = sql
				.rawQuery(
						"SELECT CategoryID,Title,Comment,ParentID "
								+ ",(SELECT COUNT (*) FROM WebSite_CategoryDB b WHERE b.ParentID = a.CategoryID) as My_childCounts "
								+ "FROM WebSite_CategoryDB a WHERE ParentID = "
								+ id, null);

		try {

			if (cursor.getCount() != 0) {
				hasChild = true;

			} else {
				hasChild = false;

			}

		} catch (Exception ex) {

		} finally {
			cursor.close();
		}

		return hasChild;

	}

	private class AsyncLoadTree extends AsyncTask<Void, Void, Void> {

		/**
		 * Created when the task is constructed, which happens on the UI thread in onCreate.
		 */
		ProgressDialog pd = new ProgressDialog(MainActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setTitle("\u062f\u0631 \u062d\u0627\u0644 \u0627\u06cc\u062c\u0627\u062f \u062f\u0631\u062e\u062a\u0648\u0627\u0631\u0647...");
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Only top-level rows (ParentID 0), in OrderView order.
			cursor = sql
					.rawQuery(
							"SELECT CategoryID,Title,Comment,ParentID"
									+ ",(SELECT COUNT (*) FROM WebSite_CategoryDB b WHERE b.ParentID = a.CategoryID) as childCount "
									+ " FROM WebSite_CategoryDB a WHERE a.ParentID = 0 order by OrderView asc"
									, null);

			try {

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {

							// Each top-level row needs its own child query to pick its icon and
							// flag; level is 0.
							if (checkChild(cursor.getString(0))) {
								TreeNode rootSubject = new TreeNode(
										new IconTreeItemHolder.IconTreeItem(
												R.string.ic_folder,
												GetFarsiNumber(cursor
														.getString(1)),
												cursor.getString(0), true, 0));
								root.addChildren(rootSubject);
							} else {
								TreeNode rootSubject = new TreeNode(
										new IconTreeItemHolder.IconTreeItem(
												R.string.ic_drive_file,
												GetFarsiNumber(cursor
														.getString(1)),
												cursor.getString(0), false, 0));
								root.addChildren(rootSubject);
							}

						} while (cursor.moveToNext());
					}
				}
			} catch (Exception ex) {

			} finally {
				cursor.close();
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Runs on the UI thread once root holds every top-level node.
			createTree(savState);
		}

	}

	@Override
	public void onBackPressed() {

		// An open drawer takes the back press before any exit logic.
		if (drawer.isDrawerVisible(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);

		} else {
			// exit only when back is pressed twice within two seconds
			if (doubleBackToExitPressedOnce) {
				this.finish();
				super.onBackPressed();
				return;
			}
			// Example: a back press at 0 s shows the toast; a second at 1.5 s exits; but one at
			// 2.5 s only shows the toast again, since the flag was reset at 2 s.
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, getResources().getString(R.string.exit_message), Toast.LENGTH_SHORT).show();

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}

	}

	@Override
	protected void onPause() {

		// Closes the drawer so the screen does not return with it open.
		if (drawer.isDrawerVisible(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);

		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		 // Analytics start here is paired with activityStop in onStop.
		 EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	public String GetFarsiNumber(String num) {
		return num.replace("0", "\u06f0").replace("1", "\u06f1").replace("2", "\u06f2")
				.replace("3", "\u06f3").replace("4", "\u06f4").replace("5", "\u06f5")
				.replace("6", "\u06f6").replace("7", "\u06f7").replace("8", "\u06f8")
				.replace("9", "\u06f9");
	}

}
