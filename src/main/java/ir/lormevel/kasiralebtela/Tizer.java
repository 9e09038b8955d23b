/*
 * Plays a bundled raw video and then moves on to MainActivity, either when playback completes or
 * at once if setting up the video throws.
 */
package ir.lormevel.kasiralebtela;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

public class Tizer extends Activity {
    VideoView vidHolder ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tizer);
        try {
            vidHolder = (VideoView) findViewById(R.id.vdoSplash);
            // Builds an android.resource URI from the package name and the raw resource id.
            Uri video = Uri.parse("android.resource://" + getPackageName()
                    + "/" + R.raw.tizer);
            vidHolder.setVideoURI(video);
            vidHolder.setZOrderOnTop(true);

            vidHolder.setOnCompletionListener (new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    jump();
                }
            });
            vidHolder.start();
        }
        catch (Exception ex)
        {
            jump();
        }
    }
    private void jump() {
        // Guards against starting MainActivity twice if jump runs again after the activity has
        // begun finishing.
        if (isFinishing())
            return;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
