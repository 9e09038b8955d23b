/*
 * Shows either the about-us page or the about-software page in a WebView, chosen by the "about"
 * string extra of the launching intent, under a title in a bundled font. Tapping the title opens a
 * version dialog, but only on the software page.
 */
package ir.lormevel.kasiralebtela;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import uk.co.hassie.library.versioninfomdialog.VersionInfoMDialog;

public class About extends AppCompatActivity {

    TextView aboutTitle;
    WebView txtAbout;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);
        aboutTitle=(TextView)findViewById(R.id.aboutTitle);
        txtAbout=(WebView)findViewById(R.id.txtAbout);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Gandom.ttf");
        aboutTitle.setTypeface(tf);
        // The launching intent must carry extras with an "about" value. A value other than "us" or
        // "software" loads no page and leaves the title as laid out.
        if(getIntent().getExtras().getString("about").equals("us"))
        {
            txtAbout.loadUrl("file:///android_asset/AboutUs.htm");
            aboutTitle.setText(R.string.about_us_title);
        }
        else if(getIntent().getExtras().getString("about").equals("software"))
        {
            txtAbout.loadUrl("file:///android_asset/AboutSoftware.htm");
            aboutTitle.setText(R.string.about_software_title);
        }

        aboutTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The extra is read again at click time, so the dialog appears only when the
                // software page is shown.
                if(getIntent().getExtras().getString("about").equals("software"))
                {
                    new VersionInfoMDialog.Builder(About.this)
                            .setCopyrightText(R.string.developer_info)
                            .setVersionPrefix(R.string.developer)
                            .show();
                }
            }
        });
        txtAbout.getSettings().setJavaScriptEnabled(true);
    }
}
