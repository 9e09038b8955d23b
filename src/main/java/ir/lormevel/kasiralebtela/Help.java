/*
 * Inflates the help layout and gives its ViewPager a HelpPager built on this activity; MenuTest
 * shows it serves eight pages, help8 first.
 */
package ir.lormevel.kasiralebtela;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

/**
 * The help pages, swiped through a ViewPager.
 */
public class Help extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        ViewPager helpPager = (ViewPager) findViewById(R.id.helpPager);
        helpPager.setAdapter(new HelpPager(this));
    }
}
