/*
 * Lets the user pick one of four bundled fonts, a text size and a line spacing, previews each on a
 * demo text view, and saves them in default shared preferences under setting_font,
 * setting_font_size and setting_font_space. onCreate first reads the saved values to set the check
 * boxes, sliders and preview, and only then attaches listeners. Slider changes are saved at once.
 * A font choice is saved, and then the screen restarts through reload so that boxes and preview
 * are rebuilt from the saved code. Back starts a fresh MainActivity.
 */
package ir.lormevel.kasiralebtela;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Settings extends Activity {
    /**
     * Default shared preferences; the listeners reassign it to the same store before each write.
     */
    SharedPreferences shp;
    CheckBox chkAdobe;
    CheckBox chkGandom;
    CheckBox chkSamim;
    CheckBox chkShabnam;
    TextView settingTitle;
    TextView txtType;
    TextView txtAdobe;
    TextView txtGandom;
    TextView txtSamim;
    TextView txtShabnam;
    TextView txtSize;
    TextView txtDemo;
    SeekBar sliderNumber;
    SeekBar sliderSpace;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so its font handling applies to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        shp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        settingTitle = (TextView) findViewById(R.id.settingTitle);
        settingTitle.setText(R.string.action_settings);

        txtType =(TextView) findViewById(R.id.txtType);
        txtAdobe =(TextView) findViewById(R.id.txtAdobe);
        txtGandom =(TextView) findViewById(R.id.txtGandom);
        txtSamim =(TextView) findViewById(R.id.txtSamim);
        txtShabnam =(TextView) findViewById(R.id.txtShabnam);
        txtSize =(TextView) findViewById(R.id.txtSize);
        txtDemo =(TextView) findViewById(R.id.txtDemo);
        sliderNumber =(SeekBar) findViewById(R.id.sliderNumber);
        sliderSpace =(SeekBar) findViewById(R.id.sliderSpace);

        // All four typefaces are loaded up front, though only the saved one is applied to the
        // preview below.
        Typeface tf =Typeface.createFromAsset(getAssets(), "fonts/Gandom.ttf");
        Typeface tfAdobe =Typeface.createFromAsset(getAssets(), "fonts/AdobeArabic.ttf");
        Typeface tfSamim =Typeface.createFromAsset(getAssets(), "fonts/Samim.ttf");
        Typeface tfShabnam =Typeface.createFromAsset(getAssets(), "fonts/Shabnam.ttf");


        chkAdobe = (CheckBox)findViewById(R.id.chkAdobe);
        chkGandom = (CheckBox)findViewById(R.id.chkGandom);
        chkSamim = (CheckBox)findViewById(R.id.chkSamim);
        chkShabnam = (CheckBox)findViewById(R.id.chkShabnam);


        // Font codes are 0 Adobe, 1 Gandom, 2 Samim, 3 Shabnam; an unset key reads as 1. Any other
        // stored value matches no branch, so the boxes keep their layout state and the preview
        // keeps its default font.
        if (shp.getInt("setting_font",1)==0) {
            chkAdobe.setChecked(true);
            chkGandom.setChecked(false);
            chkSamim.setChecked(false);
            chkShabnam.setChecked(false);
            txtDemo.setTypeface(tfAdobe);
        } else if (shp.getInt("setting_font",1)==1) {
            chkAdobe.setChecked(false);
            chkGandom.setChecked(true);
            chkSamim.setChecked(false);
            chkShabnam.setChecked(false);
            txtDemo.setTypeface(tf);
        } else if (shp.getInt("setting_font",1)==2) {
            chkAdobe.setChecked(false);
            chkGandom.setChecked(false);
            chkSamim.setChecked(true);
            chkShabnam.setChecked(false);
            txtDemo.setTypeface(tfSamim);
        } else if (shp.getInt("setting_font",1)==3) {
            chkAdobe.setChecked(false);
            chkGandom.setChecked(false);
            chkSamim.setChecked(false);
            chkShabnam.setChecked(true);
            txtDemo.setTypeface(tfShabnam);
        }

        // The size defaults to 20 and setTextSize(float) takes scaled pixels. The saved value is
        // restored before the listener is attached, so this call does not write it back.
        sliderNumber.setProgress(shp.getInt("setting_font_size",20));
        txtDemo.setTextSize(shp.getInt("setting_font_size",20));
        sliderNumber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each slider move updates the preview and commits the new size at once, so
                // leaving mid-drag keeps the last value.
                txtDemo.setTextSize(progress);
                shp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor e = shp.edit();
                e.putInt("setting_font_size", progress);
                e.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The line spacing multiplier is 1 + progress × 0.1; the default progress of 1 gives 1.1,
        // and progress 5 gives 1.5. The extra spacing passed is 0.
        sliderSpace.setProgress(shp.getInt("setting_font_space",1));
        txtDemo.setLineSpacing(0,(1+ shp.getInt("setting_font_space",1) *.1f));
        sliderSpace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same formula as when the value is restored, so the preview after a restart
                // matches what was shown while dragging.
                txtDemo.setLineSpacing(0, (1+progress* .1f));
                shp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor e = shp.edit();
                e.putInt("setting_font_space", progress);
                e.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        // The Adobe box behaves like a radio button. It forces itself checked, clears the others,
        // stores code 0 and reloads the screen so the preview and boxes are rebuilt from the saved
        // value. Unchecked by another box, it leaves the saving and reloading to that box.
        chkAdobe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && (chkGandom.isChecked() || chkSamim.isChecked() || chkShabnam.isChecked())) {
                    return;
                }
                chkAdobe.setChecked(true);
                chkGandom.setChecked(false);
                chkSamim.setChecked(false);
                chkShabnam.setChecked(false);
                shp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor e = shp.edit();
                e.putInt("setting_font", 0);
                e.commit();
                reload();
            }
        });

        // Same radio-style handling as the Adobe box, but storing code 1. This box is checked
        // before the others are cleared. The listeners of the cleared boxes then see a checked box
        // and return early instead of claiming the selection themselves.
        chkGandom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && (chkAdobe.isChecked() || chkSamim.isChecked() || chkShabnam.isChecked())) {
                    return;
                }
                chkGandom.setChecked(true);
                chkAdobe.setChecked(false);
                chkSamim.setChecked(false);
                chkShabnam.setChecked(false);
                shp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor e = shp.edit();
                e.putInt("setting_font", 1);
                e.commit();
                reload();
            }
        });

        // Same handling as the Adobe box, storing code 2.
        chkSamim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && (chkAdobe.isChecked() || chkGandom.isChecked() || chkShabnam.isChecked())) {
                    return;
                }
                chkSamim.setChecked(true);
                chkGandom.setChecked(false);
                chkAdobe.setChecked(false);
                chkShabnam.setChecked(false);
                shp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor e = shp.edit();
                e.putInt("setting_font", 2);
                e.commit();
                reload();
            }
        });

        // Same handling as the Adobe box, storing code 3.
        chkShabnam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && (chkAdobe.isChecked() || chkGandom.isChecked() || chkSamim.isChecked())) {
                    return;
                }
                chkShabnam.setChecked(true);
                chkSamim.setChecked(false);
                chkGandom.setChecked(false);
                chkAdobe.setChecked(false);
                shp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor e = shp.edit();
                e.putInt("setting_font", 3);
                e.commit();
                reload();
            }
        });


    }

    /**
     * Restarts this activity with its own intent and no transition animation. onCreate then runs
     * again and reapplies the saved font to the boxes and the preview. finish() comes after
     * startActivity so the old instance is replaced, not stacked.
     */
    public void reload() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        overridePendingTransition(0, 0);
        startActivity(intent);
        finish();

    }
    //  هنگامی که دکمه بازگشت فشار داده می شود به منوی اصلی باز می گردد
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes this screen. MainActivity is started anew because
        // the menu finished the activity that opened Settings.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

}
