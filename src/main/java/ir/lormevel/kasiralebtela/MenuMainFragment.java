/*
 * Builds the main menu screen: a list filled by MenuAdapter from two resource string arrays. A tap
 * on a row starts the screen tied to that row's position. The order of the entries in
 * R.array.main_menu_item must match the case numbers in the click handler. Two entries also finish
 * the host activity.
 */
package ir.lormevel.kasiralebtela;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ir.lormevel.kasiralebtela.search.StartActivity;

public class MenuMainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.menu_lay, container, false);
        String[] strList = getActivity().getResources().getStringArray(R.array.main_menu_item);
        // Icon names are matched by index to the labels, so both arrays must stay the same length
        // and order.
        final String[] strImage = getActivity().getResources().getStringArray(R.array.main_menu_item_image);
        ListView lstMenu = (ListView) rootView.findViewById(R.id.menuList);
        MenuAdapter adapter = new MenuAdapter(getActivity(), strList, strImage);
        adapter.notifyDataSetChanged();
        lstMenu.setAdapter(adapter);
        lstMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of the menu arrays; a position with no case does
                // nothing.
                switch (position) {
                    case 0:
                        Intent i = new Intent(getActivity(),StartActivity.class);
                        startActivity(i);
                        break;
                    case 1:
                        Intent j = new Intent(getActivity(),Favorite.class);
                        startActivity(j);
                        break;
                    case 2:
                        // About and software info share the About screen; the "about" extra ("us"
                        // or "software") selects which content it shows.
                        Intent k = new Intent(getActivity(),About.class);
                        k.putExtra("about","us");
                        startActivity(k);
                        break;
                    case 3:
                        Intent l = new Intent(getActivity(),About.class);
                        l.putExtra("about","software");
                        startActivity(l);
                        break;
                    case 4:
                        Intent m = new Intent(getActivity(),Help.class);
                        startActivity(m);
                        break;
                    case 5:
                        // The host is finished when Settings opens, which is why Settings starts a
                        // new MainActivity when back is pressed.
                        Intent n = new Intent(getActivity(),Settings.class);
                        startActivity(n);
                        getActivity().finish();
                        break;
                    case 6:
                        // Finishing the host activity leaves the menu.
                        getActivity().finish();
                        break;
                }
            }
        });

        return rootView;
    }
}
