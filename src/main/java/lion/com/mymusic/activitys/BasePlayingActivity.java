/*
 * Builds the now-playing screen for subclasses: setLayout inflates a layout, setupViews binds its
 * views and click handlers, and updateViews copies the current track's album art, title, artist,
 * duration, lyrics and favourite state from MusicPlayer into them. updateViews runs once at setup
 * and again on each onMetaChanged, so the screen follows track changes. A self-rescheduling
 * handler refreshes the elapsed time while the activity is resumed; onResume starts it and onPause
 * stops it. A single shared click listener routes every control by view id to MusicPlayer,
 * FavoriteManager or other activities, then redraws the affected icon.
 */
package lion.com.mymusic.activitys;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.andremion.music.MusicCoverView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;

import lion.com.mymusic.MusicPlayer;
import lion.com.mymusic.R;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.util.AlbumArtHelper;
import lion.com.mymusic.util.EqualizerLauncher;
import lion.com.mymusic.util.LyricsReader;
import lion.com.mymusic.util.MediaScanner;
import lion.com.mymusic.provider.FavoriteManager;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

/**
 * Subclasses must call setLayout with a layout holding all the ids used in setupViews, since the
 * view fields stay null until then.
 */
public class BasePlayingActivity extends BaseActivity {

    public TextView durationText;

    public TextView timeText;

    public TextView titleText;

    public TextView artistText;

    private TextView lyricsText;

    public ImageView favoriteButton;

    public ImageView shuffleButton;

    public ImageView repeatButton;

    private ImageView queueButton;

    private ImageView nextButton2;

    private ImageView previousButton;

    private ImageView lyricsShareButton;

    private ImageButton lyricsButton;

    private ScrollView lyricsScroll;

    public MusicCoverView coverView2;

    public FloatingActionButton fab;

    /**
     * True while the lyrics scroll view is shown; showLyrics and hideLyrics keep it in step with
     * that view's visibility.
     */
    private boolean lyricsVisible = false;

    /**
     * One listener serves every control; it tells them apart by view id, so a new button needs
     * both an id branch here and a setOnClickListener call in setupViews.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.fab) {
                playPauseDrawable.transitionToPause(true);
                playPauseDrawable.transitionToPlay(true);
                // The toggle runs 250 ms after the click, and the cover animation is started only
                // if playback is running once the toggle is done.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.togglePlayPause();
                        if (MusicPlayer.isPlaying()) {
                            coverView2.start();
                        }
                    }
                }, 250);
            } else if (id == R.id.imageRepeat) {
                MusicPlayer.cycleRepeatMode();
                updateRepeatIcon();
            } else if (id == R.id.imageShuffle) {
                MusicPlayer.toggleShuffle();
                updateShuffleIcon();
            } else if (id == R.id.imageNext) {
                MusicPlayer.skipToNext();
            } else if (id == R.id.imagePrevious) {
                // Routed through MusicPlayer.playPrevious with the application context rather than
                // a plain skip, unlike the next button.
                MusicPlayer.playPrevious(getApplicationContext(), false);
            } else if (id == R.id.imageLyrices) {
                if (!lyricsVisible) {
                    showLyrics();
                } else {
                    hideLyrics();
                }
            } else if (id == R.id.imageQueue) {
                Intent stq = new Intent(getApplicationContext(), QueueActivity.class);
                startActivity(stq);
            } else if (id == R.id.imageLyricesShare) {
                // Shares plain text built as "title - artist", a blank line, then the lyrics,
                // through the system chooser.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, titleText.getText() + " - " + artistText.getText() + "\n\n" + lyricsText.getText());
                shareIntent.setType("text/plain");
                Intent chooserIntent = Intent.createChooser(shareIntent,
                        getResources().getText(R.string.share));
                startActivity(chooserIntent);
            } else if (id == R.id.imageFavorite) {
                Song song = MusicPlayer.getCurrentSong(getApplicationContext());
                Drawable favoriteIcon = getResources().getDrawable(R.drawable.ic_baseline_favorite_24px);
                final int color;
                // findFavorite returns -1 when the song is not saved, so this branch removes an
                // existing favourite and tints the heart white; otherwise the song is added and
                // the heart turns accent-coloured.
                if (FavoriteManager.getInstance(getApplicationContext())
                        .findFavorite(MusicPlayer.getCurrentSongId()) != -1) {
                    FavoriteManager.getInstance(getApplicationContext())
                            .removeFavorite(song.id);
                    color = Color.WHITE;
                } else {
                    FavoriteManager.getInstance(getApplicationContext())
                            .addFavorite(getApplicationContext(), song, true);
                    color = getResources().getColor(R.color.colorAccent);
                }
                favoriteIcon.setTint(color);
                favoriteButton.setImageDrawable(favoriteIcon);
            }

        }
    };

    // Refreshes the elapsed time once a second while the activity is resumed
    private final Handler progressHandler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            final long position = MusicPlayer.getPosition();
            final long duration = MusicPlayer.getDuration();
            updateProgress(position, duration);
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * Refreshes every bound view from MusicPlayer's current track; each text view is null-checked,
     * but favoriteButton is used directly, so this must only run after setupViews has bound it.
     */
    private void updateViews() {
        if (coverView2 != null) {
            // Album art is loaded as a bitmap from the album's URI; if that load fails Glide falls
            // back to the ic_no_album drawable.
            RequestBuilder<Bitmap> albumRequest = Glide.with(this)
                    .asBitmap().load(new AlbumArtHelper(getApplicationContext()).getAlbumArtUri(MusicPlayer.getCurrentAlbumId()));
            albumRequest.error(Glide.with(this)
                    .asBitmap().load(R.drawable.ic_no_album));
            albumRequest.into(new SimpleTarget<Bitmap>() {
                               @Override
                               public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                   coverView2.setImageBitmap(bitmap);
                               }
                           });

            // Keeps the cover animation in step with playback: it is stopped when paused and
            // started when playing, and left as it is when it already matches.
            if (coverView2.isRunning() && !MusicPlayer.isPlaying()) {
                coverView2.stop();
            } else if (!coverView2.isRunning() && MusicPlayer.isPlaying()) {
                coverView2.start();
            }
        }

        if (artistText != null) {
            artistText.setText(MusicPlayer.getArtist());
        }

        if (titleText != null) {
            titleText.setText(MusicPlayer.getTrackName());
        }

        if (durationText != null) {
            durationText.setText(MediaScanner.formatDuration((int) MusicPlayer.getDuration()));
        }

        // Lyrics handling needs both the text and its toggle button; with either missing the whole
        // step is skipped.
        if (lyricsText == null || lyricsButton == null) {
        } else {

            final String path = MusicPlayer.getFilePath();
            String lyrics = null;
            if (path != null) {
                final File lyricsFile = new File(path);
                lyrics = LyricsReader.readLyrics(lyricsFile);
            }

            // When no lyrics are found, for example because the file path is null, the panel is
            // closed and the toggle button hidden, so a panel left open for the last track does
            // not show stale text.
            if (lyrics == null) {
                lyricsVisible = false;
                hideLyrics();
                lyricsButton.setVisibility(View.INVISIBLE);
            } else {
                lyricsText.setText(lyrics);
                lyricsButton.setVisibility(View.VISIBLE);
            }
        }

        // Tint is the reverse of the click handler's: accent when the song is already a favourite,
        // white when it is not.
        Drawable favoriteIcon = getResources().getDrawable(R.drawable.ic_baseline_favorite_24px);
        final int color;
        if (FavoriteManager.getInstance(this).findFavorite(MusicPlayer.getCurrentSongId()) != -1) {
            color = getResources().getColor(R.color.colorAccent);
        } else {
            color = Color.WHITE;
        }
        favoriteIcon.setTint(color);
        favoriteButton.setImageDrawable(favoriteIcon);
    }

    /**
     * Mode 0 gives a white repeat-off icon; mode 1 gives an accent repeat-once icon, and any other
     * mode an accent repeat-all icon.
     */
    private void updateRepeatIcon() {
        MaterialDrawableBuilder iconDrawable = MaterialDrawableBuilder.with(getApplicationContext());
        iconDrawable.setSizeDp(25);
        if (MusicPlayer.getRepeatMode() == 0) {
            iconDrawable.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_OFF);
            iconDrawable.setColor(Color.WHITE);
        } else {
            iconDrawable.setColor(getResources().getColor(R.color.colorAccent));
            iconDrawable.setIcon(MusicPlayer.getRepeatMode() == 1
                    ? MaterialDrawableBuilder.IconValue.REPEAT_ONCE
                    : MaterialDrawableBuilder.IconValue.REPEAT);
        }
        repeatButton.setImageDrawable(iconDrawable.build());
    }

    private void updateShuffleIcon() {
        MaterialDrawableBuilder iconDrawable = MaterialDrawableBuilder.with(getApplicationContext());
        iconDrawable.setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE);
        iconDrawable.setSizeDp(25);
        // White when shuffle is off, accent colour otherwise.
        iconDrawable.setColor(MusicPlayer.getShuffleMode() == 0
                ? Color.WHITE : getResources().getColor(R.color.colorAccent));
        shuffleButton.setImageDrawable(iconDrawable.build());
    }

    /**
     * Only the elapsed position is written; the position in milliseconds is cast to int before
     * formatting.
     */
    public void updateProgress(long position, long duration) {
        if (timeText != null) {
            timeText.setText(MediaScanner.formatDuration((int) position));
        }
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        updateViews();
    }

    @SuppressLint("RestrictedApi")
    public void hideLyrics() {
        lyricsScroll.setVisibility(View.INVISIBLE);
        lyricsVisible = false;
    }

    /**
     * Order matters: the views are looked up, then the listeners attached, and only then are
     * updateViews and the icon refreshes run, because those methods use the bound fields.
     */
    public void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_dialog_close_dark);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fab = findViewById(R.id.fab);
        coverView2 = findViewById(R.id.cover);
        lyricsScroll = findViewById(R.id.scrollView);

        durationText = findViewById(R.id.textDuration);
        timeText = findViewById(R.id.textTime);
        titleText = findViewById(R.id.textTitle);
        artistText = findViewById(R.id.textArtist);
        lyricsText = findViewById(R.id.textLyrics);
        repeatButton = findViewById(R.id.imageRepeat);
        shuffleButton = findViewById(R.id.imageShuffle);
        queueButton = findViewById(R.id.imageQueue);
        nextButton2 = findViewById(R.id.imageNext);
        previousButton = findViewById(R.id.imagePrevious);
        favoriteButton = findViewById(R.id.imageFavorite);
        lyricsShareButton = findViewById(R.id.imageLyricesShare);
        lyricsButton = findViewById(R.id.imageLyrices);

        backgroundImage = findViewById(R.id.backgroud);
        backgroundImage.setImageDrawable(createBackgroundDrawable());

        lyricsButton.setOnClickListener(clickListener);
        shuffleButton.setOnClickListener(clickListener);
        repeatButton.setOnClickListener(clickListener);
        queueButton.setOnClickListener(clickListener);
        nextButton2.setOnClickListener(clickListener);
        previousButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        lyricsShareButton.setOnClickListener(clickListener);

        fab.setOnClickListener(clickListener);
        // The play/pause button shows the shared playPauseDrawable, which the click handler
        // animates.
        fab.setImageDrawable(playPauseDrawable);
        coverView2.setScaleType(ImageView.ScaleType.FIT_CENTER);

        updateViews();
        updateRepeatIcon();
        updateShuffleIcon();
    }

    /**
     * setContentView has to come first so that findViewById in setupViews can find the views.
     */
    public void setLayout(int resId) {
        setContentView(resId);
        setupViews();
    }

    @SuppressLint("RestrictedApi")
    public void showLyrics() {
        lyricsScroll.setVisibility(View.VISIBLE);
        lyricsVisible = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_nowplay, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_equalizer:
                // Opening an equalizer can fail when no app handles the intent; that case shows a
                // short toast instead of crashing.
                try {
                    Intent eq = EqualizerLauncher.createEqualizerIntent();
                    startActivityForResult(eq, 666);
                } catch (ActivityNotFoundException notFound) {
                    Toast.makeText(getApplicationContext(), "Equalizer not found", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_move_album:

                // Album and artist entries both open SongListActivity with an id extra plus the
                // name under "artistOrAlbum"; CLEAR_TOP reuses an instance already in the back
                // stack.
                Intent intent2 = new Intent(getApplicationContext(), SongListActivity.class);
                intent2.putExtra("albumid", MusicPlayer.getCurrentAlbumId());
                intent2.putExtra("artistOrAlbum", MusicPlayer.getAlbum());
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                break;
            case R.id.action_move_artist:

                Intent intent3 = new Intent(getApplicationContext(), SongListActivity.class);
                intent3.putExtra("artistid", MusicPlayer.getCurrentArtistId());
                intent3.putExtra("artistOrAlbum", MusicPlayer.getArtist());
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent3);
                break;
            case R.id.action_share:
                EqualizerLauncher.shareSong(this, MusicPlayer.getCurrentSongId());
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        progressHandler2.removeMessages(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressHandler2.sendEmptyMessage(0);
    }

}
