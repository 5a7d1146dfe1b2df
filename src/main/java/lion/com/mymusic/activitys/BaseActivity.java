/*
 * Base for screens that show a mini player bar, a progress view and a gradient backdrop on top of
 * MainActivity2. A subclass must call setupLayout with a layout that holds the mini-player views.
 * That call wires the play, next and bar clicks and sets ready, after which onMetaChanged
 * refreshes the title, artist, cover and progress maximum from MusicPlayer. A self-rescheduling
 * handler polls the playback position once a second between onResume and onPause. Tapping the bar
 * opens one of five playing screens picked by the saved theme index, and two of them ask for audio
 * recording first.
 */
package lion.com.mymusic.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.andremion.music.MusicCoverView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import lion.com.mymusic.MusicPlayer;
import lion.com.mymusic.R;
import lion.com.mymusic.util.AlbumArtHelper;
import lion.com.mymusic.util.AppSettings;
import lion.com.mymusic.ui.PlayPauseDrawable;
import lion.com.mymusic.ui.ProgressView;

public class BaseActivity extends MainActivity2 {
    private ConstraintLayout miniLayout;
    private ImageButton playButton;
    private ImageButton nextButton;
    private MusicCoverView coverView;
    private TextView artistView;
    private TextView titleView;
    private ProgressView progressBar;
    /**
     * Holds the intent chosen on the last bar tap, kept in a field so onRequestPermissionsResult
     * can start the same screen once RECORD_AUDIO is granted.
     */
    private Intent playIntent;
    /**
     * Shared with subclasses; its state is set without animation on create, on resume and on
     * metadata change, and animated only on play taps.
     */
    public PlayPauseDrawable playPauseDrawable = new PlayPauseDrawable();
    /**
     * Stays false until setupLayout has looked up the views; onMetaChanged skips the mini-player
     * refresh while it is false, since the view fields are still null then.
     */
    private boolean ready = false;
    public ImageView backgroundImage;

    /**
     * Each message pushes the current position to the progress view and queues the next one 1000
     * ms later. One sendEmptyMessage in onResume therefore keeps it running until onPause removes
     * messages with what 0.
     */
    private final Handler progressHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            long pos = MusicPlayer.getPosition();
            long dur = MusicPlayer.getDuration();
            updateProgress(pos, dur);
            // refresh the progress once a second
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * The subclass must pass a layout that contains every id looked up here; the background view
     * is used at once, so a layout without it throws before ready is set.
     */
    @SuppressLint("RestrictedApi")
    public void setupLayout(int layout)
    {
        setContentView(layout);
        // Both the multiply and the add colour are the accent colour, so the play/pause drawable
        // is pushed toward the accent.
        LightingColorFilter lightingColorFilter = new LightingColorFilter(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        //playpause drawable
        playPauseDrawable.setColorFilter(lightingColorFilter);
        //progress wheel
        progressBar = (ProgressView) findViewById(R.id.progress);
        //mini
        coverView = (MusicCoverView) findViewById(R.id.image_mini);
        miniLayout = findViewById(R.id.layout_mini);
        playButton = (ImageButton) findViewById(R.id.btn_mini_play);
        nextButton = (ImageButton) findViewById(R.id.btn_mini_next);
        artistView = (TextView) findViewById(R.id.text_mini_artist);
        titleView = (TextView) findViewById(R.id.text_mini_title);
        backgroundImage = (ImageView) findViewById(R.id.backgroud);
        backgroundImage.setImageDrawable(createBackgroundDrawable());


        //initialise mini layout
        playButton.setImageDrawable(playPauseDrawable);
        // One listener serves the play button, the next button and the bar, and tells them apart
        // by view id.
        playButton.setOnClickListener(buttonListener);



        nextButton.setOnClickListener(buttonListener);



        miniLayout.setOnClickListener(buttonListener);

        //mark as ready
        ready = true;

    }


    private View.OnClickListener buttonListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_mini_play:
                    // The icon moves to the state that will hold after the toggle: while playing
                    // it turns to pause, while paused to play, matching what onMetaChanged shows.
                    if (MusicPlayer.isPlaying())
                        playPauseDrawable.transitionToPause(true);
                    else
                        playPauseDrawable.transitionToPlay(true);
                    // The toggle itself runs 250 ms later on the main thread, after the icon
                    // animation has already started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.togglePlayPause();
                        }
                    }, 250);
                    break;
                case R.id.btn_mini_next:
                    MusicPlayer.skipToNext();
                    break;
                case R.id.layout_mini:
                    //start playing activity
                    // permissions
                    boolean hasRecordAudio = ContextCompat.checkSelfPermission(BaseActivity.this,
                            Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                    // Theme 1 maps to MusicPlayingActivity2, 2 to 3, 3 to 4 and 4 to 5, and any
                    // other value, such as 0, maps to MusicPlayingActivity1.
                    int themeIndex= AppSettings.getInstance(getApplicationContext()).getThemeIndex();
                    switch (themeIndex)
                    {
                        case 1:
                             playIntent = new Intent(getApplicationContext(), MusicPlayingActivity2.class);;
                            break;
                        case 2:
                            playIntent = new Intent(getApplicationContext(), MusicPlayingActivity3.class);;
                            // Without RECORD_AUDIO the screen is not started here; playIntent is
                            // already stored, and request code 1001 hands it on to
                            // onRequestPermissionsResult.
                            if (!hasRecordAudio) {
                                ActivityCompat.requestPermissions(
                                        BaseActivity.this, new String[] { Manifest.permission.RECORD_AUDIO }, 1001);
                                // started from onRequestPermissionsResult once granted
                                return;
                            }

                            break;
                        case 3:
                            playIntent = new Intent(getApplicationContext(), MusicPlayingActivity4.class);;
                            if (!hasRecordAudio) {
                                ActivityCompat.requestPermissions(
                                        BaseActivity.this, new String[] { Manifest.permission.RECORD_AUDIO }, 1001);
                                // started from onRequestPermissionsResult once granted
                                return;
                            }
                            break;
                        case 4:
                            playIntent = new Intent(getApplicationContext(), MusicPlayingActivity5.class);;
                            break;
                        default:
                            playIntent = new Intent(getApplicationContext(), MusicPlayingActivity1.class);;
                            break;
                    }
                    startActivity(playIntent);
                    break;
                default:
                    break;
            }
        }
    };



    /**
     * Shows the bar only while MusicPlayer has a file path and hides it otherwise. Cover art comes
     * from the current album id through AlbumArtHelper, and ic_no_album is shown if Glide fails to
     * load it.
     */
    @SuppressLint("RestrictedApi")
    private void updateMiniPlayer()
    {
        if(MusicPlayer.getFilePath()!=null)
        {
            //show layout
            if(miniLayout.getVisibility()== View.GONE)
            {
                miniLayout.setVisibility(View.VISIBLE);
            }

                    //load backdrop image
                    Context appCtx= BaseActivity.this.getApplicationContext();
            AlbumArtHelper albumArtHelper=new AlbumArtHelper(this);
            Uri  uri=albumArtHelper.getAlbumArtUri(MusicPlayer.getCurrentAlbumId());

                    RequestBuilder<Drawable> builder = Glide.with(appCtx)
                        .load(uri);
                builder.error(Glide.with(this).load(R.drawable.ic_no_album));
                    builder.into(coverView);

                    titleView.setText(MusicPlayer.getTrackName());
                    artistView.setText(MusicPlayer.getArtist());


            // The maximum is in the same units as the position that updateProgress sets, so a
            // duration of 180000 and a position of 90000 put the progress at half of max.
            progressBar.setMax((int) MusicPlayer.getDuration());


        }
        else
        {
            //hide layout
            miniLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the position is applied here; the maximum comes from updateMiniPlayer. progressBar
     * stays null until setupLayout runs, and the handler can tick before that.
     */
    private void updateProgress(long pos, long dur)
    {
        if(progressBar!=null)
        {
                progressBar.setProgress((int) pos);
        }

    }

    /**
     * Runs on each metadata change: it resets the icon without animation and, once setupLayout has
     * run, refreshes the bar.
     */
    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
         if(MusicPlayer.isPlaying())
             playPauseDrawable.transitionToPlay(false);
        else
            playPauseDrawable.transitionToPause(false);

        if(ready){
            updateMiniPlayer();
        }
    }

    /**
     * Builds a top-to-bottom gradient from the start and end colours in AppSettings, with square
     * corners; a new one is made on every resume so that changed settings show.
     */
    public GradientDrawable createBackgroundDrawable()
    {
        int[] colors = new int[] { AppSettings.getInstance(this).getGradientStart(), AppSettings.getInstance(this).getGradientEnd()};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setCornerRadius(0f);
        return gd;
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the icon to match the current playback state without animation, before any layout
        // exists.
        super.onCreate(savedInstanceState);

        //player button
        if (MusicPlayer.isPlaying()) {
            playPauseDrawable.transitionToPlay(false);
        } else {
            playPauseDrawable.transitionToPause(false);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_basic, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Both handled items still fall through to super.onOptionsItemSelected, whose result is
        // returned.
        switch (id)
        {
            case R.id.action_settings:
                Intent settings=new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(settings);
                break;

            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the once-a-second polling; without this the handler would keep rescheduling itself
        // while the screen is hidden.
        progressHandler.removeMessages(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001:
                // Only request 1001 is handled. The screen opens when the first result is a grant,
                // and nothing happens on a denial or an empty result.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(playIntent);
                }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        //player button
        if(playPauseDrawable!=null)
        {
            if (MusicPlayer.isPlaying()) {
                playPauseDrawable.transitionToPlay(false);
            } else {
                playPauseDrawable.transitionToPause(false);
            }
        }


        // Starts the polling loop, which onPause stops again.
        progressHandler.sendEmptyMessage(0);

        // Rebuilt from AppSettings so that a gradient changed while away appears on return; the
        // view is null before setupLayout.
        if(backgroundImage!=null)
        backgroundImage.setImageDrawable(createBackgroundDrawable());
    }


}
