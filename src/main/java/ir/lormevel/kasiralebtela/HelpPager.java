/*
 * Supplies a ViewPager with eight help pages, each made by inflating one layout and filling its
 * image and text from resources found by name. Page positions map in reverse to the resource
 * number, and each returned page view doubles as the key that isViewFromObject compares. State
 * saving and the update hooks do nothing.
 */
package ir.lormevel.kasiralebtela;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HelpPager extends PagerAdapter {

	Context context;

	public HelpPager(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {

		// Fixed at eight to match the help1 to help8 string and drawable resources; a larger count
		// would request help0 or negative names.
		return 8;
	}

	public Object instantiateItem(View collection, int position) {

		LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// pages are shown in reverse order: help8 first, help1 last
		int pos =8-position;
		// Position 0 gives pos 8 and the name "help8"; position 7 gives pos 1 and "help1".
		String sTitle = "help" + pos;
		  
		// The full "package:type/name" form carries the type and package, so those arguments are
		// null; an unknown name yields 0.
		int titleId = context.getResources().getIdentifier("ir.lormevel.kasiralebtela:string/" + sTitle, null, null);
		int imageId = context.getResources().getIdentifier("ir.lormevel.kasiralebtela:drawable/" + sTitle, null, null);
		
		Log.i("OK",context.getString(titleId));
		// Inflated without a parent because it is attached to the pager by addView below.
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.help_item_layout, null);

		ImageView img =(ImageView) ll.findViewById(R.id.imgHelp);
		img.setImageResource(imageId);
		TextView txtHelp = (TextView) ll.findViewById(R.id.txtHelp);
		txtHelp.setText(context.getString(titleId));
		
		 // Loaded from assets again each time a page is instantiated.
		 Typeface tf = Typeface.createFromAsset(context.getAssets(),
		 "fonts/Gandom.ttf");
		
		 txtHelp.setTypeface(tf);

		((ViewPager) collection).addView(ll, 0);

		// The page view itself is returned as the page key.
		return ll;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the very view it added.
		return view == object;

	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

	@Override
	public void finishUpdate(View arg0) {

	}
}
