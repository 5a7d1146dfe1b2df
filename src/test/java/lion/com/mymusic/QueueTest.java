/*
 * Robolectric tests for the play queue as the queue screen shows it and as MusicPlayer's static
 * calls edit it. setUp starts the host, launches the launcher and taps the second song row, so
 * each test begins with the whole library queued and index 1 playing. The screen tests tap, drag
 * with synthetic touch events, and pick from row popups, then compare MusicPlayer.getQueue() and
 * the visible rows with a list rebuilt in plain Java. The MusicPlayer tests move and remove
 * entries by index or id and check that the current track, its index and the playing state follow
 * the rules each test names.
 */
package lion.com.mymusic;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lion.com.mymusic.activitys.MainActivity;
import lion.com.mymusic.activitys.MusicPlayingActivity1;
import lion.com.mymusic.activitys.QueueActivity;
import lion.com.mymusic.loader.SongLoader;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.util.EqualizerLauncher;

import static lion.com.mymusic.PlaybackTest.app;
import static lion.com.mymusic.PlaybackTest.assertHighlighted;
import static lion.com.mymusic.PlaybackTest.ids;
import static lion.com.mymusic.PlaybackTest.play;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The queue screen (tap, drag, row menu, clear) and the queue's edits in the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class QueueTest {

    private MainActivity main;
    /**
     * The library in the order SongLoader gives, which matches the queue that setUp starts.
     */
    private ArrayList<Song> songs;

    @Before
    public void setUp() throws Exception {
        // A zero duration scale makes animators finish at once, so rows moved or removed by
        // animation are already in place when checked.
        ValueAnimator.setDurationScale(0);
        StartApp.startHost();
        main = PlaybackTest.launch();
        songs = SongLoader.getAllSongs(main);
        // Tapping row 1 of the songs tab queues the library and plays it from index 1; the tests
        // below rely on songs.get(1) being current and on the queue holding all songs.
        PlaybackTest.songsTab(main).getChildAt(1).performClick();
        idleMainLooper();
    }

    private static QueueActivity openQueue() {
        // Built without an intent; the screen shows whatever queue MusicPlayer holds.
        QueueActivity queue = Robolectric.buildActivity(QueueActivity.class).setup().get();
        idleMainLooper();
        return queue;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads only each row's title view, not the other texts in the row.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textTitle)).getText().toString());
        }
        return titles;
    }

    private static List<String> titlesOf(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.title);
        return titles;
    }

    /** Taps the row's "more" button and picks the item from the menu that pops up. */
    static void pickFromRowMenu(View row, int itemId) {
        // The more button opens a popup menu; its items are found in the ListView inside the app's
        // latest popup window.
        row.findViewById(R.id.btnMore).performClick();
        idleMainLooper();
        ListView items = findList(shadowOf(app()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by getItemId, so callers pass the id the item carries; every match
            // is clicked, by its adapter position.
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
            }
        }
        idleMainLooper();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        // The loop runs only for a ViewGroup and returns the first ListView found depth-first, or
        // null when there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    @Test
    public void queueScreenListsTheQueueAndATapPlaysTheRow() {
        MusicPlayingActivity1 playing = Robolectric.buildActivity(MusicPlayingActivity1.class).setup().get();
        // Opens the queue the way a user does, from the player screen's queue button, and follows
        // the intent it started.
        playing.findViewById(R.id.imageQueue).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        QueueActivity queue = Robolectric.buildActivity(QueueActivity.class, intent).setup().get();
        idleMainLooper();
        RecyclerView list = queue.findViewById(R.id.recyclerView);
        // Twelve entries means the whole library is queued, while only the rows laid out are
        // compared by title.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(titlesOf(songs.subList(0, list.getChildCount())), titles(list));
        // Row 1 is highlighted because setUp started playback at index 1.
        assertHighlighted(list, 1);

        // Tapping row 5 jumps playback to that queue position and starts playing.
        list.getChildAt(5).performClick();
        idleMainLooper();
        assertEquals(5, MusicPlayer.getCurrentIndex());
        assertEquals(songs.get(5).id, MusicPlayer.getCurrentSongId());
        assertTrue(MusicPlayer.isPlaying());
        assertHighlighted(list, 5);
    }

    private static void touch(QueueActivity queue, int action, View at) {
        int[] xy = new int[2];
        at.getLocationOnScreen(xy);
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at the centre of the view's on-screen bounds, with down time and
        // event time both now and no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, xy[0] + at.getWidth() / 2f,
                xy[1] + at.getHeight() / 2f, 0);
        // Dispatched through the activity, so it reaches whatever drag handling the list has.
        queue.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched.
        event.recycle();
    }

    private static void drag(QueueActivity queue, View from, View to) {
        // Down, one move and up make a drag from the centre of one view to the centre of another.
        touch(queue, MotionEvent.ACTION_DOWN, from);
        touch(queue, MotionEvent.ACTION_MOVE, to);
        touch(queue, MotionEvent.ACTION_UP, to);
        idleMainLooper();
    }

    @Test
    public void draggingARowByItsHandleMovesItInTheQueue() {
        QueueActivity queue = openQueue();
        RecyclerView list = queue.findViewById(R.id.recyclerView);
        drag(queue, list.getChildAt(0).findViewById(R.id.textTitle), list.getChildAt(2));
        // Dragging by the title text leaves the queue as it was.
        assertArrayEquals("only the handle drags", ids(songs), MusicPlayer.getQueue());

        drag(queue, list.getChildAt(0).findViewById(R.id.btnDrag), list.getChildAt(2));
        List<Song> moved = new ArrayList<>(songs);
        // Moving entry 0 to position 2 means removing it and inserting it at 2: [s0,s1,s2,...]
        // becomes [s1,s2,s0,...].
        moved.add(2, moved.remove(0));
        assertArrayEquals(ids(moved), MusicPlayer.getQueue());
        assertEquals(titlesOf(moved.subList(0, list.getChildCount())), titles(list));
        assertEquals(songs.get(1).id, MusicPlayer.getCurrentSongId());
        // The playing song s1 moved from index 1 to 0 because s0 was taken from before it, yet the
        // same song stays current.
        assertEquals(0, MusicPlayer.getCurrentIndex());
        assertHighlighted(list, 0);
    }

    @Test
    public void rowMenuRemovesTheEntryFromTheQueue() {
        QueueActivity queue = openQueue();
        RecyclerView list = queue.findViewById(R.id.recyclerView);
        // Removes the fourth entry; since it lies after the current one, song 1 keeps playing.
        pickFromRowMenu(list.getChildAt(3), 1);

        List<Song> left = new ArrayList<>(songs);
        left.remove(3);
        assertArrayEquals(ids(left), MusicPlayer.getQueue());
        assertEquals(11, list.getAdapter().getItemCount());
        // Once the entry is gone, row 3 shows the song that used to follow it.
        assertEquals(songs.get(4).title, ((TextView) list.getChildAt(3).findViewById(R.id.textTitle)).getText());
        assertEquals(songs.get(1).id, MusicPlayer.getCurrentSongId());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void clearEmptiesTheQueueAndTheScreen() {
        QueueActivity queue = openQueue();
        // The clear entry empties the queue, stops playback, drops the file path and hides the
        // mini player.
        NowPlayingTest.pick(queue, R.id.action_queue_remove);
        assertEquals(0, MusicPlayer.getQueue().length);
        assertEquals(0, ((RecyclerView) queue.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertFalse(MusicPlayer.isPlaying());
        assertNull(MusicPlayer.getFilePath());
        assertEquals(View.GONE, queue.findViewById(R.id.layout_mini).getVisibility());
    }

    @Test
    public void songRowMenuQueuesLastOrNext() {
        RecyclerView list = PlaybackTest.songsTab(main);
        pickFromRowMenu(list.getChildAt(5), R.id.action_add_queue);
        long[] queue = MusicPlayer.getQueue();
        // "Add to queue" appends at the end, so 12 entries become 13 with the song at index 12.
        assertEquals(13, queue.length);
        assertEquals(songs.get(5).id, queue[12]);
        assertEquals("1 track added to the queue", ShadowToast.getTextOfLatestToast());

        pickFromRowMenu(list.getChildAt(7), R.id.action_next_song);
        // "Play next" inserts right after the current entry at index 1, at index 2, without
        // changing the current song.
        assertEquals(songs.get(7).id, MusicPlayer.getQueue()[2]);
        assertEquals(songs.get(1).id, MusicPlayer.getCurrentSongId());

        MusicPlayer.clearQueue();
        // Into an empty queue the first added song is loaded as current but not started.
        MusicPlayer.enqueueSongs(main, new long[]{songs.get(4).id, songs.get(6).id}, -1, EqualizerLauncher.PlaySource.NA);
        assertEquals("an empty queue loads the first added", songs.get(4).id, MusicPlayer.getCurrentSongId());
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void movingEntriesKeepsTheCurrentTrack() {
        // Plain-list copy of the queue that replays each move for comparison.
        List<Long> model = new ArrayList<>();
        for (long id : ids(songs.subList(0, 5))) model.add(id);
        play(ids(songs.subList(0, 5)), 2);
        long current = model.get(2);
        // Traced from [a,b,c,d,e] with c current at 2: {2,4} gives [a,b,d,e,c] with c at 4, and
        // {0,4} gives [b,d,e,c,a] with c at 3; {0,9} points past the end.
        int[][] moves = {{2, 4}, {0, 4}, {4, 0}, {1, 3}, {3, 1}, {0, 9}};
        for (int[] move : moves) {
            MusicPlayer.moveItem(move[0], move[1]);
            // The copy changes only when the target is inside the list, so the out-of-range move
            // {0,9} must leave the queue untouched.
            if (move[1] < model.size()) model.add(move[1], model.remove(move[0]));
            assertEquals(model.toString(), Arrays.toString(MusicPlayer.getQueue()));
            // After each move the current index must still point at the same song id.
            assertEquals("after " + Arrays.toString(move), current, MusicPlayer.getQueue()[MusicPlayer.getCurrentIndex()]);
        }
        assertEquals(current, MusicPlayer.getCurrentSongId());
    }

    @Test
    public void removingEntriesAndRangesKeepsTheRightTrack() throws Exception {
        long[] five = ids(songs.subList(0, 5));
        play(five, 2);
        // An entry is removed only if that id sits at that position; five[1] is at 1, not 0, so
        // nothing happens.
        assertFalse("another id at that place stays", MusicPlayer.removeQueueEntry(five[1], 0));
        assertTrue(MusicPlayer.removeQueueEntry(five[0], 0));
        // Removing five[0] ahead of the current entry shifts the current index from 2 to 1.
        assertEquals(1, MusicPlayer.getCurrentIndex());
        assertTrue(MusicPlayer.removeQueueEntry(five[2], 1));
        // Removing the current entry makes the one after it current: [1,3,4] with five[3] now at
        // index 1, still playing.
        assertEquals("the next one takes over", five[3], MusicPlayer.getCurrentSongId());
        assertTrue(MusicPlayer.isPlaying());

        MusicPlayer.skipToNext();
        MusicPlayer.togglePlayPause();
        // skipToNext makes five[4] current and the toggle pauses it; removing that last entry
        // wraps to the first.
        assertTrue(MusicPlayer.removeQueueEntry(five[4], 2));
        assertEquals("the last one gone, the first takes over", five[1], MusicPlayer.getCurrentSongId());
        // The pause set before the removal is kept.
        assertFalse(MusicPlayer.isPlaying());

        play(five, 3);
        // removeTracks(1,2) takes indexes 1 to 2 inclusive and returns 2, leaving [0,3,4] with
        // five[3] moving to index 1.
        assertEquals(2, MusicPlayer.player.removeTracks(1, 2));
        assertArrayEquals(new long[]{five[0], five[3], five[4]}, MusicPlayer.getQueue());
        assertEquals(1, MusicPlayer.getCurrentIndex());
        // Removing indexes 0 and 1 takes out the current five[3], so five[4], the next one,
        // becomes current and keeps playing.
        assertEquals(2, MusicPlayer.player.removeTracks(0, 1));
        assertEquals(five[4], MusicPlayer.getCurrentSongId());
        assertTrue(MusicPlayer.isPlaying());

        MusicPlayer.clearQueue();
        assertEquals(0, MusicPlayer.getQueue().length);
        // -1 is the current song id once the queue is empty.
        assertEquals(-1, MusicPlayer.getCurrentSongId());
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void removingASongDropsEveryCopy() {
        long a = songs.get(0).id, b = songs.get(1).id, c = songs.get(2).id;
        // Song a appears twice, before c, which is current at index 3.
        play(new long[]{a, b, a, c}, 3);
        // Both copies of a go, and c's index drops from 3 to 1 as the entries before it disappear.
        MusicPlayer.onSongRemoved(a);
        assertArrayEquals(new long[]{b, c}, MusicPlayer.getQueue());
        assertEquals(1, MusicPlayer.getCurrentIndex());
        assertEquals(c, MusicPlayer.getCurrentSongId());
    }

    @Test
    public void reloadQueueDropsSongsGoneFromTheMediaStore() {
        long[] four = ids(songs.subList(0, 4));
        play(four, 1);
        for (int i = 0; i < 2; i++) {
            // Deletes the first two songs from the media store, including the current four[1].
            main.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id = ?",
                    new String[]{String.valueOf(four[i])});
        }
        // reloadQueue drops ids that no longer resolve, so the queue keeps four[2] and four[3].
        MusicPlayer.reloadQueue();
        assertArrayEquals(new long[]{four[2], four[3]}, MusicPlayer.getQueue());
        // With the current song gone, the next remaining entry takes over and playback continues.
        assertEquals(four[2], MusicPlayer.getCurrentSongId());
        assertTrue(MusicPlayer.isPlaying());
    }
}
