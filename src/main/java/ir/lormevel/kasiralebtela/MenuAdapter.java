/*
 * Supplies list rows for a menu, each pairing a label from one string array with a drawable whose
 * resource name sits at the same index in a second array. getView reuses a recycled row when one
 * is passed, binds the label, icon and a shared font to it, and returns it.
 */
package ir.lormevel.kasiralebtela;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuAdapter extends BaseAdapter {

    Context context;
    private String[] arrayMenu;
    private String[] arrayImage;
    private Typeface ListFont;

    public MenuAdapter(Context context, String[] arrayMenu, String[] arrayImage) {
        this.context = context;
        this.arrayMenu = arrayMenu;
        this.arrayImage= arrayImage;
        // Loaded once per adapter and applied to every row's label, so the font asset is not read
        // again for each row.
        this.ListFont= Typeface.createFromAsset(context.getAssets(), "fonts/Gandom.ttf");
    }


    @Override
    public int getCount() {
        return arrayMenu.length;
    }

    @Override
    public Object getItem(int position) {
        return arrayMenu[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = convertView;
        ViewHolder holder;
        // A new row is inflated only when no recycled view is given; its holder is stored as the
        // tag so a later reuse can fetch it.
        if(v == null) {
            holder = new ViewHolder();
            v = mInflater.inflate(R.layout.menu_item_lay, null);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.txtMenu = (TextView) v.findViewById(R.id.txtMenu);
        holder.imgMenu = (ImageView) v.findViewById(R.id.imgMenu);
        // Builds a "type/name" lookup string resolved in this package, e.g. image name "home"
        // gives "drawable/home". arrayImage must be at least as long as arrayMenu, since getCount
        // uses arrayMenu's length.
        String uri = "drawable/" + arrayImage[position];

        int imageResource =
                context.getResources().getIdentifier(uri,
                        null,
                        context.getPackageName()
                );
        holder.txtMenu.setText(arrayMenu[position]);
        // getIdentifier returns 0 when no drawable has that name, and getDrawable then throws
        // Resources.NotFoundException.
        Drawable image = context.getResources().getDrawable(imageResource);
        holder.imgMenu.setImageDrawable(image);
        holder.txtMenu.setTypeface(ListFont);
        return v;
    }

    public static class ViewHolder {
        public TextView txtMenu;
        public LinearLayout llList;
        public ImageView imgMenu;
    }


}
