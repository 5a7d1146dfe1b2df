/*
 * Robolectric tests drive the favourites tab, the playlists tab, the playlist screen and its song
 * picker through taps and toolbar menu entries, then check both the rows on screen and the stored
 * favourites, playlists and play counts. Before each test, host() starts the app host and loads
 * the library, and newPlaylist indexes into that list. The static helpers chain together: launch
 * or follow builds a screen, tab or playlistsRow finds a list, rows flattens it to text, and row
 * picks a line to click. Each UI step is followed by idle(), so posted work runs before anything
 * is checked.
 */
package lion.com.mymusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lion.com.mymusic.activitys.MainActivity;
import lion.com.mymusic.activitys.PlayListActivity;
import lion.com.mymusic.activitys.PlayListAddSongActivity;
import lion.com.mymusic.fragments.FavoritesFragment;
import lion.com.mymusic.loader.FavoriteLoader;
import lion.com.mymusic.loader.SongLoader;
import lion.com.mymusic.model.Playlist;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.provider.FavoriteManager;
import lion.com.mymusic.provider.MusicDatabase;
import lion.com.mymusic.provider.PlaylistEditor;
import lion.com.mymusic.provider.PlaylistRepository;
import lion.com.mymusic.util.AlbumArtHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourites tab, the playlists tab and the playlist screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class PlaylistsTest {

    /**
     * Static because host() and the static helpers share it with other test classes; it is set
     * again before every test.
     */
    static Context ctx;
    /** The library in the Songs tab's order (by title). */
    static List<Song> lib;
    /**
     * The launcher built by the test that is running; tests that never launch it leave it unset.
     */
    MainActivity main;

    @Before
    public void start() throws Exception {
        // Runs before each test, so lib and ctx always come from the host that startHost just set
        // up.
        host();
    }

    static void host() throws Exception {
        StartApp.startHost();
        ctx = RuntimeEnvironment.getApplication();
        // Read after startHost, so indexes such as lib.get(5) point at the songs that host
        // provides; newPlaylist and the favourites setups depend on that order.
        lib = SongLoader.getAllSongs(ctx);
    }

    // ---- helpers shared with SongMenuTest ----

    static void idle() {
        // Advances the paused main looper's clock by 50 ms and runs every task due in that window,
        // including posted and slightly delayed UI work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible, and idle() then
        // lets its first loads post their rows.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    /** Selects the launcher's tab and returns its list. */
    static RecyclerView tab(MainActivity a, int index) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(index).select();
        // Lets the pager switch pages and the fragment lay out before its view is read.
        idle();
        ViewPager pager = a.findViewById(R.id.viewPager);
        // The list is read from the fragment's own view, so that fragment must already have a view
        // or getView() returns null here.
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        return f.getView().findViewById(R.id.recyclerView);
    }

    /** The shown texts of each row of a list. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only the child views that are laid out count, not the adapter's item count, so a row
        // that does not fit on screen is missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            // One entry per row in child order, so index i here matches list.getChildAt(i) in
            // row().
            rows.add(row.toString().trim());
        }
        return rows;
    }

    private static void texts(View v, StringBuilder out) {
        // A view that is invisible or gone is skipped together with everything under it, so hidden
        // labels never reach the row text.
        if (v.getVisibility() != View.VISIBLE) return;
        if (StartApp.isShownText(v)) {
            // A view that StartApp.isShownText accepts is cast to TextView, and its text is joined
            // with " | " after the first, giving for example "Blue Corner | Nora Vale".
            out.append(out.length() > 0 ? " | " : "").append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            // Otherwise the walk goes depth-first through the children in order, so the texts come
            // out in layout order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Taps the row of the list whose texts start with the prefix. */
    static View row(RecyclerView list, String prefix) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // The first row whose text starts with the prefix wins, so "Road" would also match a
            // row "Roadtrip" placed earlier.
            if (rows.get(i).startsWith(prefix)) return list.getChildAt(i);
        }
        // The failure lists every row that was seen, which shows what the screen held.
        throw new AssertionError(prefix + " not in " + rows);
    }

    /** Picks a shown entry of the screen's toolbar menu. */
    static void menu(Activity a, int id) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // Fails at once when the entry is hidden, so a test cannot trigger an action the user
        // could not see; an id absent from the menu fails here with a null item.
        assertTrue("menu entry shown", toolbar.getMenu().findItem(id).isVisible());
        // Runs the item's action as a tap would, with no flags.
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Builds the activity the screen started last. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Takes the next intent off the activity's started queue, so each start can be followed
        // only once, and it fails when nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Builds the target from the very intent that was sent, so its extras, such as a playlist
        // id, reach the new screen.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    static AlertDialog dialog() {
        // Idles first so that a dialog posted by the last tap is showing before it is fetched.
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The cast fails if the latest dialog is not an AppCompat AlertDialog.
        return (AlertDialog) d;
    }

    static List<String> titles(List<Song> songs) {
        List<String> t = new ArrayList<>();
        for (Song s : songs) t.add(s.title);
        return t;
    }

    /**
     * Each vararg is an index into lib, added in the order given; with none the playlist is
     * created empty, as the "Road" and "Empty" setups use.
     */
    static long newPlaylist(String name, int... songs) {
        long id = PlaylistRepository.getInstance(ctx).createPlaylist(name);
        for (int i : songs) PlaylistEditor.getInstance(ctx).addSong(ctx, id, lib.get(i));
        return id;
    }

    /** The auto lists row and the user playlists grid of the playlists tab. */
    static RecyclerView playlistsRow(MainActivity a, int row) {
        // Child 0 of the playlists tab holds the auto lists, child 1 the add entry and child 2 the
        // user playlists grid, and each nested list has the same view id.
        return tab(a, 1).getChildAt(row).findViewById(R.id.recyclerView);
    }

    static PlayListActivity openPlaylist(MainActivity a, int row, String name) {
        row(playlistsRow(a, row), name).performClick();
        // The click starts PlayListActivity from the launcher, so follow reads that start from
        // main.
        return follow(a, PlayListActivity.class);
    }

    static List<String> shown(PlayListActivity p) {
        // The song rows of the open playlist screen, in the same flattened form rows() gives.
        return rows((RecyclerView) p.findViewById(R.id.recyclerView));
    }

    // ---- jobs ----

    @Test
    public void favouritesTabListsAndClears() {
        // Favourites are stored before launch, so the tab shows them on its first load.
        FavoriteManager.getInstance(ctx).addFavorite(ctx, lib.get(5), false);
        FavoriteManager.getInstance(ctx).addFavorite(ctx, lib.get(0), false);
        main = launch();
        RecyclerView list = tab(main, 0);
        assertEquals(Arrays.asList("Nocturne No. 2 | Ilse Marten", "Blue Corner | Nora Vale"), rows(list));
        // The "no songs" text sits beside the list in the same parent, so it is looked up from
        // there.
        View empty = ((View) list.getParent()).findViewById(R.id.textNoSongs);
        assertEquals(View.GONE, empty.getVisibility());

        // Clearing from the toolbar must empty the visible list, show the empty text and drop the
        // stored favourites, which FavoriteLoader reads under id -1.
        menu(main, R.id.action_clear);
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, FavoriteLoader.getPlaylistSongs(ctx, -1).size());
    }

    /** The tab keeps its rows through a configuration change; a change before its view is skipped. */
    @Test
    public void favouritesTabKeepsItsRowsThroughARotation() {
        FavoriteManager.getInstance(ctx).addFavorite(ctx, lib.get(5), false);
        // The controller is kept so that a configuration change can be sent to the same activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Shows the tab first so its fragment has a view and rows before the change.
        tab(main, 0);
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        idle();
        assertEquals(Arrays.asList("Nocturne No. 2 | Ilse Marten"), rows(tab(main, 0)));

        // A second FavoritesFragment is capped at CREATED, so it is attached but never builds a
        // view.
        FavoritesFragment early = new FavoritesFragment();
        main.getSupportFragmentManager().beginTransaction().add(early, "early")
                .setMaxLifecycle(early, Lifecycle.State.CREATED).commitNow();
        // The change broadcast reaches a fragment without a view; the test passes if this call
        // does not throw and no view gets created.
        main.onPlaylistChanged();
        assertNull(early.getView());
    }

    @Test
    public void playlistsTabShowsAutoListsAndCreatesPlaylist() {
        // One favourite, two played songs and one user playlist give each row of the tab something
        // to count.
        FavoriteManager.getInstance(ctx).addFavorite(ctx, lib.get(1), false);
        MusicDatabase.getInstance(ctx).addPlay(lib.get(2).id);
        MusicDatabase.getInstance(ctx).addPlay(lib.get(3).id);
        newPlaylist("Road", 4);
        main = launch();
        // Row texts are name then song count, in the fixed order Favorites, Last added,
        // Recommended.
        assertEquals(Arrays.asList("Favorites | 1 songs", "Last added | 4 songs", "Recommended | 2 songs"),
                rows(playlistsRow(main, 0)));
        assertEquals(Arrays.asList("Road | 1 songs"), rows(playlistsRow(main, 2)));

        // a blank name makes nothing; a name makes the playlist and opens its song picker
        for (String name : new String[] {"  ", "Evening"}) {
            // Row 1's add entry opens the name dialog; it is looked up again each loop because the
            // tab is reselected.
            tab(main, 1).getChildAt(1).findViewById(R.id.textPlayListAdd).performClick();
            AlertDialog d = dialog();
            // The dialog's only checked input is its first EditText, found by walking the decor
            // view.
            find(d.getWindow().getDecorView(), EditText.class).setText(name);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The dialog closes after either name, even though the blank one creates nothing.
            assertFalse(d.isShowing());
        }
        List<Playlist> stored = PlaylistRepository.getInstance(ctx).getPlaylists();
        // Only "Road" and "Evening" are stored, so the blank name added no playlist.
        assertEquals(2, stored.size());
        assertEquals("Evening", stored.get(1).name);
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayListAddSongActivity.class.getName(), picker.getComponent().getClassName());
        // The picker gets the new playlist's id and name as extras "id" and "name".
        assertEquals(stored.get(1).id, picker.getLongExtra("id", 0));
        assertEquals("Evening", picker.getStringExtra("name"));
        // A second poll finds no start, so the blank name opened no picker.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Back on the tab, the grid already lists the new playlist after the existing one.
        assertEquals(Arrays.asList("Road | 1 songs", "Evening | 0 songs"), rows(playlistsRow(main, 2)));
    }

    static <T extends View> T find(View v, Class<T> cls) {
        // The root itself is returned when it matches; otherwise the search goes depth-first and
        // returns the first match, or null when none is found.
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void playlistScreenAddsPickedSongs() {
        long id = newPlaylist("Road");
        main = launch();
        // Row 2 is the user playlists grid, where "Road" sits.
        PlayListActivity screen = openPlaylist(main, 2, "Road");

        menu(screen, R.id.action_add);
        PlayListAddSongActivity picker = follow(screen, PlayListAddSongActivity.class);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        Toolbar bar = picker.findViewById(R.id.toolbar);
        // "Complete" stays hidden until at least one song is picked.
        assertFalse(bar.getMenu().findItem(R.id.action_complete).isVisible());
        // Two picker rows are tapped, the later one first; the check below fixes the order the
        // playlist screen shows them in.
        list.getChildAt(2).performClick();
        list.getChildAt(0).performClick();
        idle();
        menu(picker, R.id.action_complete);
        // Completing finishes the picker, and the playlist screen below refreshes without being
        // reopened.
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList("Blue Corner | Nora Vale", "Late Tram | Nora Vale"), shown(screen));

        // select all picks the whole library; songs already in the playlist stay once
        menu(screen, R.id.action_add);
        picker = follow(screen, PlayListAddSongActivity.class);
        // The select-all box picks every library row at once.
        picker.findViewById(R.id.checkbox_all).performClick();
        idle();
        menu(picker, R.id.action_complete);
        // The playlist ends with exactly lib.size() songs, so the two already added were not
        // stored twice.
        assertEquals(lib.size(), PlaylistEditor.getInstance(ctx).getSongIds(id).length);
        assertEquals(lib.size(), shown(screen).size());
    }

    @Test
    public void playlistScreenClearsPlaylist() {
        long id = newPlaylist("Road", 0, 1);
        main = launch();
        PlayListActivity screen = openPlaylist(main, 2, "Road");
        assertEquals(2, shown(screen).size());
        // Clearing keeps the playlist but empties it and closes the screen.
        menu(screen, R.id.action_clear);
        assertTrue(screen.isFinishing());
        assertEquals(0, PlaylistEditor.getInstance(ctx).getSongIds(id).length);
        // The launcher's grid now shows the same playlist with 0 songs.
        assertEquals(Arrays.asList("Road | 0 songs"), rows(playlistsRow(main, 2)));
    }

    @Test
    public void playlistScreenDeletesPlaylist() {
        long id = newPlaylist("Road", 0, 1);
        // A second playlist shows that deleting removes only the opened one.
        newPlaylist("Gym", 2);
        main = launch();
        PlayListActivity screen = openPlaylist(main, 2, "Road");
        menu(screen, R.id.action_delete_playlist);
        assertTrue(screen.isFinishing());
        // The deleted playlist's id returns no songs.
        assertEquals(0, PlaylistEditor.getInstance(ctx).getSongIds(id).length);
        assertEquals(Arrays.asList("Gym | 1 songs"), rows(playlistsRow(main, 2)));
    }

    // ---- rules ----

    /** Clearing an auto list from its screen: -1 drops the favourites, -2 moves the cut-off, -3 the counts. */
    @Test
    public void autoPlaylistClears() {
        // One favourite and one play are enough to give each auto list a row; "Last added" lists
        // the library without any setup.
        FavoriteManager.getInstance(ctx).addFavorite(ctx, lib.get(1), false);
        MusicDatabase.getInstance(ctx).addPlay(lib.get(2).id);
        main = launch();
        for (String name : new String[] {"Favorites", "Last added", "Recommended"}) {
            PlayListActivity screen = openPlaylist(main, 0, name);
            assertFalse(shown(screen).isEmpty());
            Toolbar bar = screen.findViewById(R.id.toolbar);
            // On auto lists the add entry is absent from the menu altogether, not just hidden.
            assertNull("auto lists cannot be added to", bar.getMenu().findItem(R.id.action_add));
            menu(screen, R.id.action_clear);
            assertTrue(screen.isFinishing());
        }
        assertEquals(0, FavoriteLoader.getPlaylistSongs(ctx, -1).size());
        assertEquals(0, AlbumArtHelper.getLastAddedSongs(ctx).size());
        assertEquals(0, AlbumArtHelper.getRecommendedSongs(ctx).size());
        // With all three lists empty the auto lists row has no children left.
        assertEquals(0, playlistsRow(main, 0).getChildCount());

        // songs added and played after the clears are listed again
        ContentValues song = new ContentValues();
        song.put("title", "Fresh");
        song.put("_data", "/storage/emulated/0/Music/fresh.mp3");
        // date_added is in seconds since the epoch, so now/1000 + 5 dates the song five seconds
        // after the clears and puts it past the new cut-off.
        song.put("date_added", System.currentTimeMillis() / 1000 + 5);
        ctx.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        MusicDatabase.getInstance(ctx).addPlay(lib.get(3).id);
        // Only the song added after the clear counts as last added; the songs from before stay
        // behind the cut-off.
        assertEquals(Arrays.asList("Fresh"), titles(AlbumArtHelper.getLastAddedSongs(ctx)));
        // Only the play recorded after the clear counts toward Recommended.
        assertEquals(Arrays.asList(lib.get(3).title), titles(AlbumArtHelper.getRecommendedSongs(ctx)));
    }

    /** The "no songs" text shows only on a playlist without songs. */
    @Test
    public void playlistScreenNoSongsTextOnlyWhenEmpty() {
        // "Full" holds lib[0] and "Empty" holds nothing, so the loop checks both states of the
        // text.
        newPlaylist("Full", 0);
        newPlaylist("Empty");
        main = launch();
        for (String name : new String[] {"Full", "Empty"}) {
            PlayListActivity screen = openPlaylist(main, 2, name);
            // The playlist name is the failure message, so a failing case names which screen was
            // wrong.
            assertEquals(name, name.equals("Empty") ? View.VISIBLE : View.GONE,
                    screen.findViewById(R.id.textNoSongs).getVisibility());
        }
    }
}
