/*
 * Full-screen ad screen opened by the ad services. The intent's "type" picks the content: 1
 * streams a video from "link", 2 loads an image from "link" with Picasso, and 3 renders the HTML
 * in "comment"; "title" fills the heading. A ten-second countdown runs alongside. Because the back
 * key is swallowed, the exit button that appears when the countdown ends is the only way out.
 */
package ir.lormevel.kasiralebtela;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;

public class Ads extends Activity {
    Button btnExit,btnTimer;
    /**
     * time mirrors the countdown in seconds and is decremented on every tick; type 0, the default,
     * matches none of the content branches.
     */
    int type=0,time=10;
    String link,data;
    VideoView player;
    ImageView img;
    WebView wv;
    TextView txtTitle,webTitle;
    ScrollView scr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads);

        type=getIntent().getIntExtra("type",0);
        link=getIntent().getStringExtra("link");
        data=getIntent().getStringExtra("comment");

        wv = (WebView) findViewById(R.id.wv);
        img=(ImageView) findViewById(R.id.layImage);
        scr=(ScrollView) findViewById(R.id.layWeb);
        btnExit = (Button)findViewById(R.id.btnExit);
        btnTimer= (Button)findViewById(R.id.btnTimer);
        player = (VideoView) findViewById(R.id.player);

        txtTitle=(TextView)findViewById(R.id.txtTitle);
        webTitle=(TextView)findViewById(R.id.webTitle);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // set and start countdown timer
        new CountDownTimer(10000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The label is set before decrementing, so the ticks show 10, then 09, 08 and so
                // on.
                btnTimer.setText (checkDigit(time));
                time--;
            }

            @Override
            public void onFinish() {
                // The exit button is revealed in place of the timer only when the countdown ends.
                btnTimer.setVisibility(View.GONE);
                btnExit.setVisibility(View.VISIBLE);
            }
        }.start();

        if(type==1)
        {
            player.setVisibility(View.VISIBLE);
            // Failures while setting the video source are logged, and the screen stays up without
            // playback.
            try {
                MediaController mediacontroller = new MediaController(this);
                mediacontroller.setAnchorView(player);
                Uri video = Uri.parse(link);
                player.setMediaController(mediacontroller);
                player.setVideoURI(video);
                player.setMediaController(null);

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            player.requestFocus();
            // Playback starts only once the video is prepared, since VideoView cannot play before
            // that.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // play the video once it is ready
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();
                }
            });
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(getIntent().getStringExtra("title"));
        }
        else if(type==2)
        {
            img.setVisibility(View.VISIBLE);
            Picasso.with(this).load(link).into(img);
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(getIntent().getStringExtra("title"));
        }
        else if(type==3)
        {
            scr.setVisibility(View.VISIBLE);
            WebSettings settings = wv.getSettings();
            settings.setJavaScriptEnabled(true);
            webTitle.setVisibility(View.VISIBLE);
            webTitle.setText(getIntent().getStringExtra("title"));
            // The HTML comes from the intent rather than from a URL, so it is loaded as data with
            // an empty base URL.
            wv.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
        }
    }

    @Override
    public void onBackPressed() {
        // not going back
    }

    @Override
    public void onPause() {
        super.onPause();
        // player is looked up for every type, so it is paused whatever content is shown.
        player.pause();
    }

    /**
     * Pads one-digit values, so 9 gives "09" and 10 gives "10".
     */
    public String checkDigit (int number){
        // pad single-digit numbers with a leading zero
        return number <= 9 ? "0" + number : String.valueOf (number);
    }
}
