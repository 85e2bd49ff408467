/*
 * Plays the URI passed in the "url" extra in a full-screen VideoView and shows the "title" extra
 * as the toolbar subtitle. A MediaController is attached once the media is prepared and is kept on
 * screen until the activity finishes: its hide is overridden, and it passes the back key on to the
 * activity. Lifecycle calls and the up button are passed on to Revenue for ads.
 */
package opus.converter.to.mp3;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import opus.converter.to.mp3.revenue.Revenue;

public class Mp3PlayerActivity extends AppCompatActivity {
    WebView webView;
    String URL = "", TITLE = "";
    Revenue revenue = null;
    // the audio for mp3
    MediaController mc = null;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);

        // Extras are read as CharSequence and turned into strings.
        URL = getIntent().getExtras().getCharSequence("url").toString();
        TITLE = getIntent().getExtras().getCharSequence("title").toString();

        //TOOLBAR
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.media_player));
        getSupportActionBar().setSubtitle(TITLE);

        final VideoView mVideoView = findViewById(R.id.video);

        mc = new MediaController(this) {
            @Override
            public void hide() {
                // the controller stays on screen until the player closes
                if (isFinishing()) {
                    super.hide();
                } else {
                    // Instead of hiding, the controller shows itself again; only a finishing
                    // activity lets it go.
                    mc.show();
                }
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // the controller takes the back key, so it hands it on to leave the player
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Acts on key release and returns true, so back leaves the player rather than
                    // being used up by the controller.
                    onBackPressed();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        mVideoView.setVideoURI(Uri.parse(URL));
        mVideoView.requestFocus();
        // Playback is asked for before the listeners are set; the controller is attached only in
        // onPrepared.
        mVideoView.start();

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Attaching after prepare lets show() use the loaded media.
                mVideoView.setMediaController(mc);
                mc.setAnchorView(mVideoView);
                mc.bringChildToFront(mVideoView);
                mc.requestFocus();
                mc.show();
            }
        });

        // Nothing happens at the end of playback, so the player and controller stay open.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {

            }
        });
        //ADMOB AD
        revenue = new Revenue(this, findViewById(R.id.ad_layout));
        revenue.initializeAdmobSDK(false);
        revenue.setAdSpace(findViewById(R.id.ad_space));
        revenue.initialize();

    }

    @Override
    public void onStart() {
        super.onStart();
        if (revenue != null) {
            revenue.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (revenue != null) {
            revenue.onPause();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (revenue != null) {
            revenue.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (revenue != null) {
            revenue.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (revenue != null) {
            revenue.onDestroy();
        }
        // By now isFinishing() is normally true, so the overridden hide passes through and removes
        // the controller.
        mc.hide();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement

        if (id == android.R.id.home) {
            // Closes the player, then asks Revenue to show an interstitial.
            finish();
            if (revenue != null) {
                revenue.onShowInterstitial();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated; true still lets the options menu be shown.
        return true;
    }


}
