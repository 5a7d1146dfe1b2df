/*
 * Robolectric tests for the now-playing screens, built on static helpers imported from
 * PlaybackTest. Before each test, setUp starts the play service host, launches the main activity,
 * loads the song list and taps the third row of the songs tab, so songs.get(2) is the current
 * track whenever a screen opens. Each test either reaches a screen through the mini player, which
 * checks the theme choice and the permission request, or builds it directly with open. It then
 * drives views and checks the result through MusicPlayer's static getters, FavoriteManager and
 * Robolectric shadows.
 */
package lion.com.mymusic;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import lion.com.mymusic.activitys.MainActivity;
import lion.com.mymusic.activitys.MusicPlayingActivity1;
import lion.com.mymusic.activitys.MusicPlayingActivity2;
import lion.com.mymusic.activitys.MusicPlayingActivity3;
import lion.com.mymusic.activitys.MusicPlayingActivity4;
import lion.com.mymusic.activitys.MusicPlayingActivity5;
import lion.com.mymusic.activitys.SongListActivity;
import lion.com.mymusic.loader.SongLoader;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.provider.FavoriteManager;
import lion.com.mymusic.util.AppSettings;
import lion.com.mymusic.util.MediaScanner;

import static lion.com.mymusic.PlaybackTest.app;
import static lion.com.mymusic.PlaybackTest.deliverStarts;
import static lion.com.mymusic.PlaybackTest.idle;
import static lion.com.mymusic.PlaybackTest.ids;
import static lion.com.mymusic.PlaybackTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The now-playing screens: which one opens, their controls, repeat and shuffle, favourite,
 * lyrics, seeking and the menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class NowPlayingTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so addSongWithLyrics can
     * always create the same file name.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PlayService service;
    private MainActivity main;
    private ArrayList<Song> songs;

    @Before
    public void setUp() throws Exception {
        ValueAnimator.setDurationScale(0); // animations off, so the turning cover ends at once
        // The returned service is kept because the previous-track path goes through startService,
        // and deliverStarts must hand those intents to this instance.
        service = StartApp.startHost();
        main = PlaybackTest.launch();
        songs = SongLoader.getAllSongs(main);
        // Tapping child 2 plays the loaded list from that row; idling runs the click's posted work
        // so the track is current before any test begins.
        PlaybackTest.songsTab(main).getChildAt(2).performClick();
        idleMainLooper();
    }

    /** Taps the mini player; returns the intent it starts, or null. */
    private Intent tapMiniPlayer() {
        main.findViewById(R.id.layout_mini).performClick();
        // Each call takes the intent off the shadow's queue, so calling again returns the next
        // started activity or null.
        return shadowOf(app()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() runs create, start and resume, and the explicit intent names the screen without
        // going through the mini player or a theme.
        T activity = Robolectric.buildActivity(screen, new Intent(app(), screen)).setup().get();
        // Lets posted work such as track info and progress updates run before the caller reads any
        // views.
        idleMainLooper();
        return activity;
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView, or the cast throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void miniPlayerOpensTheScreenOfTheTheme() {
        // Screens pair with themes by index, so theme 0 opens screen 1 up to theme 4 and screen 5,
        // and theme 9 falls back to screen 1.
        Class<?>[] screens = {MusicPlayingActivity1.class, MusicPlayingActivity2.class,
                MusicPlayingActivity3.class, MusicPlayingActivity4.class, MusicPlayingActivity5.class,
                MusicPlayingActivity1.class};
        int[] themes = {0, 1, 2, 3, 4, 9};
        for (int i = 0; i < themes.length; i++) {
            AppSettings.getInstance(main).setThemeIndex(themes[i]);
            Intent intent = tapMiniPlayer();
            // For themes 2 and 3 the tap first asks for RECORD_AUDIO, so the screen's intent only
            // appears after the grant below.
            if (themes[i] == 2 || themes[i] == 3) {
                // Drains whatever the tap started before the grant, requiring that none of it
                // names a component, so no screen opens before permission.
                for (; intent != null; intent = shadowOf(app()).getNextStartedActivity()) {
                    assertNull("asks for RECORD_AUDIO first", intent.getComponent());
                }
                assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
                // Grants the request under code 1001; main then starts the screen, and the next
                // read of the queue returns that intent.
                main.onRequestPermissionsResult(1001, new String[]{Manifest.permission.RECORD_AUDIO},
                        new int[]{PackageManager.PERMISSION_GRANTED});
                intent = shadowOf(app()).getNextStartedActivity();
            }
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Builds the screen from the exact intent the mini player sent, so any extras it
            // carries reach the activity.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            idleMainLooper();
            assertEquals(songs.get(2).title, text(screen, R.id.textTitle));
        }
        // Once the permission is already held, theme 3 must open screen 4 straight from the tap,
        // with no request and no intents to drain.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppSettings.getInstance(main).setThemeIndex(3);
        assertEquals(MusicPlayingActivity4.class.getName(), tapMiniPlayer().getComponent().getClassName());
    }

    @Test
    public void controlsPlayPauseSkipAndShowTheTrack() {
        MusicPlayingActivity1 screen = open(MusicPlayingActivity1.class);
        assertEquals(songs.get(2).artistName, text(screen, R.id.textArtist));
        // The fixture's third song lasts 4:03, and the screen shows it in minutes and seconds.
        assertEquals("4:03", text(screen, R.id.textDuration));
        idle(1000);
        long at = MusicPlayer.getPosition();
        String time = text(screen, R.id.textTime);
        // The time text may trail the player by one update, so at 1000 ms either the text for 1000
        // ms or the text for 0 ms passes.
        assertTrue(time, time.equals(MediaScanner.formatDuration((int) at))
                || time.equals(MediaScanner.formatDuration((int) at - 1000)));

        screen.findViewById(R.id.fab).performClick();
        // The pause only takes effect once the icon animation has run, which PlaybackTest places
        // between 240 and 300 ms, hence the 300 ms wait.
        idle(300);
        assertFalse(MusicPlayer.isPlaying());
        screen.findViewById(R.id.fab).performClick();
        idle(300);
        assertTrue(MusicPlayer.isPlaying());

        // Next moves the player at once, so idling the looper is enough before checking the title.
        screen.findViewById(R.id.imageNext).performClick();
        idleMainLooper();
        assertEquals(songs.get(3).title, text(screen, R.id.textTitle));
        screen.findViewById(R.id.imagePrevious).performClick();
        // Previous goes out as a started-service intent, so the title only changes after
        // deliverStarts passes it to the service.
        deliverStarts(service);
        assertEquals(songs.get(2).title, text(screen, R.id.textTitle));
    }

    /** What the icon of the view shows, e.g. "REPEAT_OFF white". */
    private static String icon(ImageView view) throws Exception {
        // getDeclaredField looks only at the drawable's runtime class, so it must declare the
        // private icon and paint fields itself, or NoSuchFieldException is thrown.
        Drawable drawable = view.getDrawable();
        Field icon = drawable.getClass().getDeclaredField("icon"), paint = drawable.getClass().getDeclaredField("paint");
        icon.setAccessible(true);
        paint.setAccessible(true);
        // Only pure white reads as white; any other paint colour is reported as accent.
        return icon.get(drawable) + (((Paint) paint.get(drawable)).getColor() == Color.WHITE ? " white" : " accent");
    }

    @Test
    public void repeatAndShuffleButtonsCycleTheModesAndIcons() throws Exception {
        MusicPlayingActivity2 screen = open(MusicPlayingActivity2.class);
        ImageView repeat = screen.findViewById(R.id.imageRepeat);
        ImageView shuffle = screen.findViewById(R.id.imageShuffle);
        assertEquals("REPEAT_OFF white", icon(repeat));
        assertEquals("SHUFFLE white", icon(shuffle));

        // Repeat cycles 0 to 2 to 1 and back to 0 (off, all, current), and the icon follows each
        // step.
        String[] repeatIcons = {"REPEAT accent", "REPEAT_ONCE accent", "REPEAT_OFF white"};
        int[] repeatModes = {2, 1, 0};
        for (int i = 0; i < 3; i++) {
            repeat.performClick();
            assertEquals(repeatModes[i], MusicPlayer.getRepeatMode());
            assertEquals(repeatIcons[i], icon(repeat));
        }

        // Shuffle toggles between 0 and 1, turning the icon accent when on and white when off.
        shuffle.performClick();
        assertEquals(1, MusicPlayer.getShuffleMode());
        assertEquals("SHUFFLE accent", icon(shuffle));
        shuffle.performClick();
        assertEquals(0, MusicPlayer.getShuffleMode());
        assertEquals("SHUFFLE white", icon(shuffle));

        // shuffle on under repeat current makes it repeat all; all -> current turns shuffle off
        repeat.performClick();
        // From mode 0, two taps pass through 2 and stop at 1, so shuffle is switched on under
        // repeat current.
        repeat.performClick();
        shuffle.performClick();
        assertEquals(2, MusicPlayer.getRepeatMode());
        repeat.performClick();
        assertEquals(1, MusicPlayer.getRepeatMode());
        assertEquals(0, MusicPlayer.getShuffleMode());
    }

    @Test
    public void favouriteButtonTogglesTheTrackInFavourites() {
        MusicPlayingActivity1 screen = open(MusicPlayingActivity1.class);
        long id = songs.get(2).id;
        // findFavorite returns -1 when the id is absent; any other value means the song is a
        // favourite.
        assertEquals(-1, FavoriteManager.getInstance(main).findFavorite(id));
        screen.findViewById(R.id.imageFavorite).performClick();
        assertTrue(FavoriteManager.getInstance(main).findFavorite(id) != -1);
        screen.findViewById(R.id.imageFavorite).performClick();
        assertEquals(-1, FavoriteManager.getInstance(main).findFavorite(id));
    }

    /** A short MP3 file whose tag holds the lyrics, added to the media store. */
    private long addSongWithLyrics(String lyrics) throws Exception {
        File file = folder.newFile("sung.mp3");
        // Apart from the three header bytes, each frame stays zero.
        byte[] frame = new byte[417]; // an MPEG-1 layer III frame of silence, 128 kbit/s
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Forty copies of the frame give jaudiotagger an MP3 stream it can read and tag.
            for (int i = 0; i < 40; i++) out.write(frame);
        }
        AudioFile audio = AudioFileIO.read(file);
        // If the file has no tag, a default one is created and attached, so setField has a tag to
        // write to.
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.LYRICS, lyrics);
        // commit writes the tag back into the file, where the lyrics screen reads it.
        audio.commit();
        ContentValues values = new ContentValues();
        values.put("title", "Sung");
        values.put("_data", file.getPath());
        values.put("duration", 1000);
        // Registers the file with the shadow media player, giving a 1000 ms length and no
        // preparation delay, so the player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The new row's id is the last path segment of the URI that insert returns.
        return Long.parseLong(app().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
    }

    @Test
    public void lyricsButtonShowsTheTagsLyricsOrHides() throws Exception {
        MusicPlayingActivity5 screen = open(MusicPlayingActivity5.class);
        // While the fixture's current song plays, the lyrics button stays invisible.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageLyrices).getVisibility());

        // Replaces the queue with just the tagged song, and the open screen must update without
        // being rebuilt.
        play(new long[]{addSongWithLyrics("la la la")}, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageLyrices).getVisibility());
        // Showing the lyrics swaps the scroll view in for the cover, and a second tap swaps them
        // back.
        screen.findViewById(R.id.imageLyrices).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.cover).getVisibility());
        assertEquals("la la la", text(screen, R.id.textLyrics));
        screen.findViewById(R.id.imageLyrices).performClick();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cover).getVisibility());
    }

    @Test
    public void seekBarSeeksTheTrack() {
        MusicPlayingActivity5 screen = open(MusicPlayingActivity5.class);
        SeekBar bar = screen.findViewById(R.id.seekbar);
        // The bar's maximum is the track length in milliseconds.
        assertEquals(songs.get(2).duration, bar.getMax());
        // fromUser true is a drag by the user, so the player seeks to 60000 ms within a 100 ms
        // tolerance.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 60000, true);
        idleMainLooper();
        assertEquals(60000, MusicPlayer.getPosition(), 100);
        idle(2000);
        // The bar updates on a tick, so after 2000 ms its progress may trail 62000 by up to about
        // a second.
        assertEquals(62000, bar.getProgress(), 1100);
        // A change with fromUser false comes from code, not a drag, so the player keeps near 62000
        // ms instead of jumping to 1000.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1000, false);
        idleMainLooper();
        assertEquals(62000, MusicPlayer.getPosition(), 1100);
    }

    /** Picks the item from the screen's toolbar menu. */
    static void pick(Activity screen, int item) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        // performIdentifierAction runs the item's handler as if the user had chosen it; idling
        // lets any posted work land.
        idleMainLooper();
    }

    @Test
    public void equalizerWithoutAnAppShowsAToast() {
        MusicPlayingActivity1 screen = open(MusicPlayingActivity1.class);
        // With checkActivities on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, so the equalizer item falls back to its toast.
        shadowOf(app()).checkActivities(true);
        pick(screen, R.id.action_equalizer);
        assertEquals("Equalizer not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuGoesToTheAlbumAndTheArtist() {
        Song song = songs.get(6);
        // Song 6 plays from the full list, so both menu items target its album and artist.
        play(ids(songs), 6);
        MusicPlayingActivity1 screen = open(MusicPlayingActivity1.class);

        pick(screen, R.id.action_move_album);
        Intent album = shadowOf(app()).getNextStartedActivity();
        // Both menu items pass the album or artist name under the same "artistOrAlbum" extra.
        assertEquals(song.albumName, album.getStringExtra("artistOrAlbum"));
        // Building the list from the very intent checks that the extra alone selects the album's
        // songs.
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class, album).setup().get();
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        pick(screen, R.id.action_move_artist);
        Intent artist = shadowOf(app()).getNextStartedActivity();
        assertEquals(song.artistName, artist.getStringExtra("artistOrAlbum"));
        list = Robolectric.buildActivity(SongListActivity.class, artist).setup().get();
        // a header row and the artist's four songs
        assertEquals(5, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
