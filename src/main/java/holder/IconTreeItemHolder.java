/*
 * Builds the row view for one node of a tree list and flips its expand arrow. IconTreeItem is the
 * per-node payload, and createNodeView turns it into an inflated row styled from shared
 * preferences (font, size, line spacing) and coloured by depth. toggle later swaps the arrow
 * glyph. Because tvValue and arrowView are overwritten on every createNodeView call, each holder
 * instance serves one node, and toggle must only run after that node's view has been created.
 */
package holder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;

import ir.lormevel.kasiralebtela.App;
import ir.lormevel.kasiralebtela.R;

public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {

    /**
     * Payload carried by each tree node: icon is a string resource id holding the icon glyph,
     * level picks the icon colour, and isFile decides whether the arrow is shown.
     */
    public static class IconTreeItem {
        public int icon;
        public String text;
        public String id;
        public Boolean isFile;
        public int level;

        public IconTreeItem(int icon,String text,String id,Boolean isFile,int level) {
            this.icon = icon;
            this.text = text;
            this.id=id;
            this.isFile=isFile;
            this.level=level;
        }
    }

    private TextView tvValue;
    private PrintView arrowView;
    private SharedPreferences shp;

    public IconTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_icon_node, null, false);
        tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(value.text);
        shp=PreferenceManager.getDefaultSharedPreferences(App.getContext());

        // The default font is loaded first, so a setting_font value outside 0 to 3 still leaves a
        // usable typeface; a missing setting reads as 1, which picks the same font.
        Typeface tf = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/Gandom.ttf");

        if(shp.getInt("setting_font",1)==0)
        {
            tf = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/AdobeArabic.ttf");
        }
        else if(shp.getInt("setting_font",1)==1)
        {
            tf = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/Gandom.ttf");
        }
        else if(shp.getInt("setting_font",1)==2)
        {
            tf = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/Samim.ttf");
        }
        else if(shp.getInt("setting_font",1)==3)
        {
            tf = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/Shabnam.ttf");
        }

        tvValue.setTypeface(tf);
        // Text size comes straight from the preference, default 20. The line spacing multiplier is
        // 1.0 + 0.1 × setting_font_space, so the default of 1 gives 1.1 and a value of 5 gives
        // 1.5.
        tvValue.setTextSize(shp.getInt("setting_font_size",20));
        tvValue.setLineSpacing(0, 1.0f + 0.1f * shp.getInt("setting_font_space",1));

        final PrintView iconView = (PrintView) view.findViewById(R.id.icon);
        // value.icon is resolved as a string resource, and the PrintView draws that string as the
        // icon.
        iconView.setIconText(context.getResources().getString(value.icon));
        arrowView = (PrintView) view.findViewById(R.id.arrow_icon);
        // isFile is a Boolean compared with a primitive, so it is unboxed and must not be null.
        if(value.isFile==true)
        {
            arrowView.setVisibility(View.VISIBLE);
        }
        else if(value.isFile==false)
        {
            arrowView.setVisibility(View.GONE);
        }

        // Levels 0 to 10 each map to their own colour; any other level leaves the icon colour set
        // by the layout.
        if(value.level==0)
        {
            iconView.setIconColorRes(R.color.colorPrimary);
        }
        else  if(value.level==1)
        {
            iconView.setIconColorRes(R.color.level1);
        }
        else if(value.level==2)
        {
            iconView.setIconColorRes(R.color.level2);
        }
        else if(value.level==3)
        {
            iconView.setIconColorRes(R.color.level3);
        }
        else if(value.level==4)
        {
            iconView.setIconColorRes(R.color.level4);
        }
        else if(value.level==5)
        {
            iconView.setIconColorRes(R.color.level5);
        }
        else if(value.level==6)
        {
            iconView.setIconColorRes(R.color.level6);
        }
        else if(value.level==7)
        {
            iconView.setIconColorRes(R.color.level7);
        }
        else if(value.level==8)
        {
            iconView.setIconColorRes(R.color.level8);
        }
        else if(value.level==9)
        {
            iconView.setIconColorRes(R.color.level9);
        }
        else if(value.level==10)
        {
            iconView.setIconColorRes(R.color.level10);
        }
        return view;
    }

    @Override
    public void toggle(boolean active) {

        // Relies on the arrowView captured in createNodeView; expanded nodes show the down arrow
        // and collapsed ones the left arrow.
        arrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_left));
    }
}
