/*
 * Robolectric tests of the playback rules, plus the static helpers NowPlayingTest also imports.
 * Before each test, setUp starts the play service host, launches MainActivity and loads the
 * fixture songs. play, idle and finishTrack drive the player and the paused main-looper clock, and
 * deliverStarts hands started-service intents to the service so previous-track requests take
 * effect. Checks read MusicPlayer's static getters, the songs tab's row colours and visualizers,
 * and the play button's morph value.
 */
package lion.com.mymusic;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import lion.com.mymusic.activitys.MainActivity;
import lion.com.mymusic.interfaces.Refreshable;
import lion.com.mymusic.loader.SongLoader;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.ui.PlayPauseDrawable;
import lion.com.mymusic.util.AlbumArtHelper;
import lion.com.mymusic.util.EqualizerLauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Playing from a list, and the player's rules: track end under repeat and
 * shuffle, next and previous, what MusicPlayer reports, and play counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class PlaybackTest {

    private PlayService service;
    private MainActivity main;
    private ArrayList<Song> songs;

    @Before
    public void setUp() throws Exception {
        service = StartApp.startHost();
        main = launch();
        songs = SongLoader.getAllSongs(main);
    }

    /** The launcher, bound to the player, on its start tab (songs). */
    static MainActivity launch() {
        // Built without an intent and run through resume; idling lets the player binding and the
        // first tab's list load before callers look at views.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();
        return activity;
    }

    static Application app() {
        // The test application, whose shadow records the activities and services that any tap or
        // helper starts.
        return RuntimeEnvironment.getApplication();
    }

    static long[] ids(List<Song> list) {
        long[] ids = new long[list.size()];
        // Keeps the list's order, so index i in the queue is list.get(i).
        for (int i = 0; i < ids.length; i++) ids[i] = list.get(i).id;
        return ids;
    }

    static void play(long[] ids, int index) {
        // Idling after playSongs lets the player's posted work run, so the getters already report
        // the new track.
        MusicPlayer.playSongs(app(), ids, index, -1, EqualizerLauncher.PlaySource.NA, false);
        idleMainLooper();
    }

    /** Runs the clock to the end of the track. */
    static void finishTrack() {
        // Advances by the remaining time, for example 243000 - 5000 = 238000 ms, so the shadow
        // player reaches the track's end.
        idle(MusicPlayer.getDuration() - MusicPlayer.getPosition());
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then.
        idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Android's part of startService: hands every started intent to the service. */
    static void deliverStarts(PlayService service) {
        // Drains the recorded intents until null, so each is delivered once, all with flags 0 and
        // startId 1.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }
        // Lets the work the service posts while handling the intents run before the caller checks
        // the result.
        idleMainLooper();
    }

    static RecyclerView songsTab(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Asks the pager's adapter for the fragment on the current page; its view must already
        // exist, which the idle in launch provides.
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return tab.getView().findViewById(R.id.recyclerView);
    }

    static void assertHighlighted(RecyclerView list, int row) {
        // The current row shows the accent title colour and a visible visualizer; every other row
        // a white title and a GONE visualizer.
        int accent = list.getResources().getColor(R.color.colorAccent);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only attached children are checked, and each is matched by adapter position, not by
            // child index.
            int at = list.getChildAdapterPosition(child);
            assertEquals("row " + at, at == row ? accent : Color.WHITE,
                    ((TextView) child.findViewById(R.id.textTitle)).getCurrentTextColor());
            assertEquals("row " + at, at == row ? View.VISIBLE : View.GONE,
                    child.findViewById(R.id.visualizer).getVisibility());
        }
    }

    /** The play button's icon: 1 the pause bars (playing), 0 the play triangle. */
    static float icon(MainActivity activity) throws Exception {
        // Reads the private morph float from the activity's playPauseDrawable, which must already
        // be set.
        Field morph = PlayPauseDrawable.class.getDeclaredField("morph");
        morph.setAccessible(true);
        return morph.getFloat(activity.playPauseDrawable);
    }

    @Test
    public void tappingASongRowPlaysTheListFromThatRow() throws Exception {
        RecyclerView list = songsTab(main);
        View mini = main.findViewById(R.id.layout_mini);
        // The mini player stays hidden until something plays.
        assertEquals(View.GONE, mini.getVisibility());

        // Child 3 is row 3 because the list sits unscrolled at the top, so child index and adapter
        // position agree.
        list.getChildAt(3).performClick();
        idleMainLooper();
        assertArrayEquals(ids(songs), MusicPlayer.getQueue());
        assertEquals(3, MusicPlayer.getCurrentIndex());
        assertTrue(MusicPlayer.isPlaying());
        assertHighlighted(list, 3);
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals(songs.get(3).title,
                ((TextView) main.findViewById(R.id.text_mini_title)).getText().toString());
        assertEquals(songs.get(3).artistName,
                ((TextView) main.findViewById(R.id.text_mini_artist)).getText().toString());

        main.findViewById(R.id.btn_mini_play).performClick();
        idle(240);
        // By 240 ms the icon has already turned to the play triangle while the player still plays;
        // the pause lands by 300 ms.
        assertEquals("icon turns before the player pauses", 0f, icon(main), 0f);
        idle(60);
        assertFalse(MusicPlayer.isPlaying());
        main.findViewById(R.id.btn_mini_play).performClick();
        idle(300);
        assertTrue(MusicPlayer.isPlaying());

        // Next moves from row 3 to row 4, and the highlight must follow it.
        main.findViewById(R.id.btn_mini_next).performClick();
        idleMainLooper();
        assertEquals(songs.get(4).id, MusicPlayer.getCurrentSongId());
        assertHighlighted(list, 4);
    }

    /** A screen that was left and opened again passes each broadcast on once. */
    @Test
    public void aRestartedScreenHearsEachBroadcastOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Takes the screen through leaving and returning; if the restart added a second receiver,
        // onPlaylistChanged would run twice.
        controller.pause().stop().restart().start().resume();
        final int[] heard = new int[1];
        controller.get().addListener(new Refreshable() {
            public void onPlaylistChanged() { heard[0]++; }
            public void onMetaChanged() { }
            public void onRefresh() { }
        });
        // The action the screen listens for to pass playlist changes on to its listeners.
        app().sendBroadcast(new Intent("com.lion.music.playlistchanged"));
        idleMainLooper();
        assertEquals(1, heard[0]);
    }

    @Test
    public void trackEndFollowsRepeatAndShuffle() {
        // Repeat modes here are 0 none, 2 all and 1 current; cycleRepeatMode steps 0 to 2 to 1 to
        // 0.
        long[] three = ids(songs.subList(0, 3));
        play(three, 0);
        finishTrack();
        assertEquals(1, MusicPlayer.getCurrentIndex());
        assertTrue(MusicPlayer.isPlaying());
        // With repeat none, the end of the last entry stops playback and leaves the index on it.
        play(three, 2);
        finishTrack();
        assertEquals("repeat none stops after the last", 2, MusicPlayer.getCurrentIndex());
        assertFalse(MusicPlayer.isPlaying());

        MusicPlayer.cycleRepeatMode();
        assertEquals(2, MusicPlayer.getRepeatMode());
        play(three, 2);
        finishTrack();
        assertEquals("repeat all wraps", 0, MusicPlayer.getCurrentIndex());
        assertTrue(MusicPlayer.isPlaying());

        MusicPlayer.cycleRepeatMode();
        assertEquals(1, MusicPlayer.getRepeatMode());
        // Plays 5 s before the end so that the position near 0 afterwards shows the track
        // restarted rather than kept going.
        idle(5000);
        finishTrack();
        assertEquals("repeat current plays it again", 0, MusicPlayer.getCurrentIndex());
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(0, MusicPlayer.getPosition(), 500);

        // From mode 1 the cycle returns to 0, so shuffle is tested with repeat none.
        MusicPlayer.cycleRepeatMode();
        MusicPlayer.toggleShuffle();
        assertEquals(0, MusicPlayer.getRepeatMode());
        assertEquals(1, MusicPlayer.getShuffleMode());
        for (int i = 0; i < 6; i++) {
            int before = MusicPlayer.getCurrentIndex();
            finishTrack();
            // Each track end must land on a different one of the three entries.
            assertTrue("shuffle picks another entry", before != MusicPlayer.getCurrentIndex());
            assertTrue(MusicPlayer.isPlaying());
        }
        // Shuffle only changes which index plays next; the queue keeps its order.
        assertArrayEquals(three, MusicPlayer.getQueue());
    }

    @Test
    public void nextAndPreviousMoveThroughTheQueue() {
        long[] three = ids(songs.subList(0, 3));
        play(three, 2);
        // skipToNext from the last index wraps to 0 even under repeat none.
        MusicPlayer.skipToNext();
        assertEquals("next wraps even with repeat none", 0, MusicPlayer.getCurrentIndex());
        assertTrue(MusicPlayer.isPlaying());

        // At index 0 with repeat none, previous stays on index 0.
        MusicPlayer.playPrevious(main, false);
        deliverStarts(service);
        assertEquals(0, MusicPlayer.getCurrentIndex());
        MusicPlayer.cycleRepeatMode();
        // cycleRepeatMode set mode 2, so previous from index 0 wraps to the last index, 2.
        MusicPlayer.playPrevious(main, true);
        deliverStarts(service);
        assertEquals("previous wraps with repeat all", 2, MusicPlayer.getCurrentIndex());
        MusicPlayer.playPrevious(main, false);
        deliverStarts(service);
        assertEquals(1, MusicPlayer.getCurrentIndex());
        assertTrue(MusicPlayer.isPlaying());

        MusicPlayer.toggleShuffle();
        MusicPlayer.skipToNext();
        int shuffled = MusicPlayer.getCurrentIndex();
        MusicPlayer.skipToNext();
        // With shuffle on, previous follows the play history rather than index - 1, returning to
        // the earlier shuffled track.
        MusicPlayer.playPrevious(main, false);
        deliverStarts(service);
        assertEquals("previous returns to the shuffled track", shuffled, MusicPlayer.getCurrentIndex());
        // Going back once more reaches index 1, the track playing when shuffle was turned on.
        MusicPlayer.playPrevious(main, false);
        deliverStarts(service);
        assertEquals(1, MusicPlayer.getCurrentIndex());
    }

    @Test
    public void playerReportsTheCurrentTrack() {
        // Before anything plays, the getters report null for path and name, -1 for the id and 0
        // for the queue size.
        assertNull(MusicPlayer.getFilePath());
        assertNull(MusicPlayer.getTrackName());
        assertEquals(-1, MusicPlayer.getCurrentSongId());
        assertEquals(0, MusicPlayer.getQueueSize());

        Song song = songs.get(5);
        // The queue is songs 4 to 6, starting at entry 1, so songs.get(5) is current and
        // songs.get(6) sits at queue position 2.
        play(ids(songs.subList(4, 7)), 1);
        idle(7000);
        assertEquals(song.id, MusicPlayer.getCurrentSongId());
        assertEquals(song.title, MusicPlayer.getTrackName());
        assertEquals(song.artistName, MusicPlayer.getArtist());
        assertEquals(song.albumName, MusicPlayer.getAlbum());
        assertEquals(song.filePath, MusicPlayer.getFilePath());
        assertEquals(song.albumId, MusicPlayer.getCurrentAlbumId());
        assertEquals(song.artistId, MusicPlayer.getCurrentArtistId());
        assertEquals(song.duration, MusicPlayer.getDuration());
        assertEquals(7000, MusicPlayer.getPosition(), 500);
        assertEquals(1, MusicPlayer.getQueuePosition());
        assertEquals(1, MusicPlayer.getCurrentIndex());
        assertEquals(2, MusicPlayer.getPositionOf(songs.get(6).id));
        assertEquals(3, MusicPlayer.getQueueSize());
        assertEquals(song.id, MusicPlayer.getCurrentSong(main).id);
    }

    @Test
    public void playingTheCurrentRowAgainOnlyResumes() {
        long[] all = ids(songs);
        play(all, 2);
        idle(10000);
        MusicPlayer.togglePlayPause();
        // Same list and same index while paused only resumes, so the position stays near 10000 ms.
        play(all, 2);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(10000, MusicPlayer.getPosition(), 500);

        // Its first entry is the same song, but a different list still restarts from 0.
        play(ids(songs.subList(2, 5)), 0);
        assertEquals("another list starts over", 0, MusicPlayer.getPosition(), 500);
        assertEquals(songs.get(2).id, MusicPlayer.getCurrentSongId());
    }

    @Test
    public void playCountsOrderTheRecommendedList() {
        Song a = songs.get(0), b = songs.get(1);
        // A plays, finishes and hands over to b; previous later returns to a, so a plays twice and
        // b once, and the recommended list must put a first.
        play(ids(songs.subList(0, 2)), 0);
        finishTrack();
        for (int i = 0; i < 4; i++) MusicPlayer.togglePlayPause(); // a resumed track is not counted again
        MusicPlayer.playPrevious(main, false);
        deliverStarts(service);
        assertEquals(a.id, MusicPlayer.getCurrentSongId());

        List<Song> recommended = AlbumArtHelper.getRecommendedSongs(main);
        assertEquals(2, recommended.size());
        assertEquals(a.id, recommended.get(0).id);
        assertEquals(b.id, recommended.get(1).id);
    }
}
