/*
 * Exercises the per-song popup menu of the Songs tab and of the favourites, playlist, album and
 * artist lists, plus the delete-song dialog. Each test checks the result in the media store,
 * playlists, favourites and MusicPlayer's queue as well as in the list rows. Host setup,
 * launching, dialogs and row reading come from PlaylistsTest's static helpers; lib is that class's
 * library list, in the Songs tab's row order. more opens a row's popup and returns its entry list,
 * and pick builds on it to tap an entry by id. Every action therefore goes through the shown popup
 * rather than calling a handler alone.
 */
package lion.com.mymusic;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lion.com.mymusic.activitys.MainActivity;
import lion.com.mymusic.activitys.PlayListActivity;
import lion.com.mymusic.activitys.SongListActivity;
import lion.com.mymusic.loader.FavoriteLoader;
import lion.com.mymusic.loader.SongLoader;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.provider.FavoriteManager;
import lion.com.mymusic.provider.PlaylistEditor;

import static lion.com.mymusic.PlaylistsTest.ctx;
import static lion.com.mymusic.PlaylistsTest.dialog;
import static lion.com.mymusic.PlaylistsTest.follow;
import static lion.com.mymusic.PlaylistsTest.idle;
import static lion.com.mymusic.PlaylistsTest.host;
import static lion.com.mymusic.PlaylistsTest.launch;
import static lion.com.mymusic.PlaylistsTest.lib;
import static lion.com.mymusic.PlaylistsTest.newPlaylist;
import static lion.com.mymusic.PlaylistsTest.openPlaylist;
import static lion.com.mymusic.PlaylistsTest.playlistsRow;
import static lion.com.mymusic.PlaylistsTest.rows;
import static lion.com.mymusic.PlaylistsTest.tab;
import static lion.com.mymusic.PlaylistsTest.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The song menu of the song lists, and the delete-song dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class SongMenuTest {

    /**
     * Holds a real file so the delete test can check the file itself goes away; JUnit removes it
     * after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by openSongsTab or by a test itself; songs is the Songs tab's list.
     */
    MainActivity main;
    RecyclerView songs;

    @Before
    public void start() throws Exception {
        // Fills the media store and binds the play service before anything is launched.
        host();
    }

    private void openSongsTab() {
        main = launch();
        // Page 2 of the launcher's pager is the Songs tab.
        songs = tab(main, 2);
    }

    /** Opens the song menu of the row and returns the entries it shows. */
    static ListView more(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.btnMore).performClick();
        idle();
        // The popup is read as the latest popup window the application showed, so it must be the
        // one just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's content view is the list of its entries.
        return (ListView) popup.getContentView();
    }

    /** Taps the entry of the row's song menu. */
    static void pick(RecyclerView list, int row, int id) {
        ListView entries = more(list, row);
        for (int i = 0; i < entries.getCount(); i++) {
            // Entries are matched by item id, since each list's menu shows a different set and
            // order.
            if (((MenuItem) entries.getItemAtPosition(i)).getItemId() == id) {
                entries.performItemClick(entries.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        // Reached only if the shown menu has no entry with that id.
        throw new AssertionError("no entry " + id);
    }

    private long[] ids(List<Song> list) {
        long[] ids = new long[list.size()];
        // Keeps the list's order, so queue comparisons also check order.
        for (int i = 0; i < ids.length; i++) ids[i] = list.get(i).id;
        return ids;
    }

    private static Uri uri(long id) {
        // The content URI with the song id appended, the form stored as the ringtone setting.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** The song shared through the chooser the screen opened last. */
    private String shared(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream URI ends with the shared song's id.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        return SongLoader.getSong(ctx, ContentUris.parseId(stream)).title;
    }

    // ---- jobs ----

    @Test
    public void menuPlaysListFromSong() {
        openSongsTab();
        // Playing from row 3 queues the whole list in order and starts at that row's song.
        pick(songs, 3, R.id.action_play);
        assertArrayEquals(ids(lib), MusicPlayer.getQueue());
        assertEquals(lib.get(3).id, MusicPlayer.getCurrentSongId());
        assertTrue(MusicPlayer.isPlayingState());
    }

    @Test
    public void menuAddsToPlaylist() {
        long road = newPlaylist("Road");
        long gym = newPlaylist("Gym");
        openSongsTab();
        pick(songs, 4, R.id.action_add_playlist);
        // The dialog lists playlists in creation order, so position 1 is Gym.
        ListView choices = dialog().getListView();
        assertEquals("Road", choices.getItemAtPosition(0).toString());
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        idle();
        assertArrayEquals(new long[] {lib.get(4).id}, PlaylistEditor.getInstance(ctx).getSongIds(gym));
        assertEquals(0, PlaylistEditor.getInstance(ctx).getSongIds(road).length);
        // Playlist rows show name and song count; only Gym gained the song.
        assertEquals(Arrays.asList("Road | 0 songs", "Gym | 1 songs"), rows(playlistsRow(main, 2)));
    }

    @Test
    public void menuAddsToFavourites() {
        openSongsTab();
        pick(songs, 6, R.id.action_add_favorite);
        // Only the picked song is in the favourites tab.
        assertEquals(Arrays.asList("Paper Walls | The Lanterns"), rows(tab(main, 0)));
    }

    @Test
    public void menuGoesToAlbumAndArtist() {
        openSongsTab();
        pick(songs, 1, R.id.action_move_album);
        SongListActivity album = follow(main, SongListActivity.class);
        assertEquals("Iron Road", ((Toolbar) album.findViewById(R.id.toolbar)).getTitle());
        // The album screen lists that album's songs, titled with the album name.
        assertEquals(Arrays.asList("Iron Road | The Lanterns", "Static Sky | The Lanterns",
                "Paper Walls | The Lanterns"), rows((RecyclerView) album.findViewById(R.id.recyclerView)));

        // The album screen is a separate activity, so songs still holds the Songs tab's list.
        pick(songs, 1, R.id.action_move_artist);
        SongListActivity artist = follow(main, SongListActivity.class);
        assertEquals("The Lanterns", ((Toolbar) artist.findViewById(R.id.toolbar)).getTitle());
        // The artist screen's first row lists its albums, and each of its songs follows, copies
        // included.
        assertEquals(Arrays.asList("Albums | Iron Road | Live at Dock Nine", "Iron Road", "Paper Walls",
                "Static Sky", "Static Sky"), rows((RecyclerView) artist.findViewById(R.id.recyclerView)));
    }

    @Test
    public void menuSharesSong() {
        openSongsTab();
        pick(songs, 2, R.id.action_share);
        assertEquals(lib.get(2).title, shared(main));
    }

    @Test
    public void menuSetsRingtone() {
        openSongsTab();
        // With write-settings allowed, the ringtone is set directly and no screen is started.
        pick(songs, 8, R.id.action_ringtone);
        assertEquals(uri(lib.get(8).id).toString(),
                Settings.System.getString(ctx.getContentResolver(), Settings.System.RINGTONE));
        assertNull(shadowOf(main).getNextStartedActivity());

        // without leave to change system settings, that settings screen opens instead
        shadowOf(ctx.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), ctx.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Here the op is denied, so the write-settings screen opens and the earlier ringtone
        // stays.
        pick(songs, 9, R.id.action_ringtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(uri(lib.get(8).id).toString(),
                Settings.System.getString(ctx.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void menuHidesSong() {
        openSongsTab();
        pick(songs, 1, R.id.action_hide);
        idle();
        // Hiding row 1's song takes one row off the list.
        assertEquals(lib.size() - 1, rows(songs).size());
        assertFalse(rows(songs).contains("Iron Road | The Lanterns"));
        assertFalse(titles(SongLoader.getAllSongs(ctx)).contains("Iron Road"));
    }

    /** The song leaves the media store, its file, the playlists, the favourites and the queue. */
    @Test
    public void deleteSongDialogRemovesSongEverywhere() throws Exception {
        File file = folder.newFile("zebra.mp3");
        ContentValues values = new ContentValues();
        values.put("title", "Zebra");
        values.put("_data", file.getPath());
        // Only title and file path are given; the insert returns the new row's URI, whose last
        // part is its id.
        long id = ContentUris.parseId(ctx.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
        Song zebra = SongLoader.getSong(ctx, id);
        // Road holds library songs 0 and 3, and Zebra is added to it; after both deletes only song
        // 0 should remain.
        long road = newPlaylist("Road", 0, 3);
        PlaylistEditor.getInstance(ctx).addSong(ctx, road, zebra);
        FavoriteManager.getInstance(ctx).addFavorite(ctx, zebra, false);
        FavoriteManager.getInstance(ctx).addFavorite(ctx, lib.get(3), false);
        openSongsTab();
        // Tapping row 0 queues the whole list, which now includes Zebra, so it has one more than
        // lib.
        songs.getChildAt(0).performClick();
        idle();
        assertEquals(lib.size() + 1, MusicPlayer.getQueue().length);

        // Zebra's file is there; the sample song's file is already gone. Android 10 and later
        // hide the menu entry; older releases offer it and it opens the dialog.
        for (int row : new int[] {lib.size(), 3}) {
            // Zebra sits in the last row, after every library song.
            ListView entries = more(songs, row);
            for (int i = 0; i < entries.getCount(); i++) {
                assertFalse(((MenuItem) entries.getItemAtPosition(i)).getItemId() == R.id.action_delete);
            }
            ((MenuAdapter) entries.getAdapter()).getAdapterMenu().performIdentifierAction(R.id.action_delete, 0);
            // The dialog's positive button confirms the delete.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertFalse(file.exists());
        List<Song> left = new ArrayList<>(lib);
        // The expected rest is the library without song 3, in the same order.
        left.remove(3);
        for (long gone : new long[] {id, lib.get(3).id}) {
            assertNull(SongLoader.getSong(ctx, gone));
            // findFavorite returns -1 for a song that is no longer a favourite.
            assertEquals(-1, FavoriteManager.getInstance(ctx).findFavorite(gone));
        }
        assertArrayEquals(new long[] {lib.get(0).id}, PlaylistEditor.getInstance(ctx).getSongIds(road));
        // Both deleted songs leave the queue, and the remaining order is unchanged.
        assertArrayEquals(ids(left), MusicPlayer.getQueue());
        assertEquals(titles(left), titles(SongLoader.getAllSongs(ctx)));
        assertEquals(left.size(), rows(songs).size());
    }

    /** The favourites list, playlist, album and artist screens' menus act on the row's song. */
    @Test
    public void otherListsMenusActOnTappedSong() {
        // Favourites list in the order added, so row 1 is library song 4.
        FavoriteManager.getInstance(ctx).addFavorite(ctx, lib.get(9), false);
        FavoriteManager.getInstance(ctx).addFavorite(ctx, lib.get(4), false);
        // Road holds library songs 2 and 3, so its row 1 is song 3.
        newPlaylist("Road", 2, 3);
        openSongsTab();
        RecyclerView favourites = tab(main, 0);
        pick(favourites, 1, R.id.action_share);
        assertEquals(lib.get(4).title, shared(main));

        PlayListActivity playlist = openPlaylist(main, 2, "Road");
        pick((RecyclerView) playlist.findViewById(R.id.recyclerView), 1, R.id.action_share);
        assertEquals(lib.get(3).title, shared(playlist));

        // Back on the launcher, the Songs tab is read again before opening the album.
        pick(songs = tab(main, 2), 1, R.id.action_move_album);
        SongListActivity album = follow(main, SongListActivity.class);
        pick((RecyclerView) album.findViewById(R.id.recyclerView), 2, R.id.action_share);
        // Row 2 of the album screen is Paper Walls, as the album listing in
        // menuGoesToAlbumAndArtist shows.
        assertEquals("Paper Walls", shared(album));

        pick(songs, 1, R.id.action_move_artist);
        SongListActivity artist = follow(main, SongListActivity.class);
        pick((RecyclerView) artist.findViewById(R.id.recyclerView), 2, R.id.action_share);
        // On the artist screen, row 0 is the albums row, so row 2 is again Paper Walls.
        assertEquals("Paper Walls", shared(artist));
    }

    /** A stored playlist's song menu offers removing the song from that playlist. */
    @Test
    public void playlistSongMenuRemovesFromPlaylist() {
        long road = newPlaylist("Road", 2, 3);
        openSongsTab();
        PlayListActivity playlist = openPlaylist(main, 2, "Road");
        RecyclerView list = playlist.findViewById(R.id.recyclerView);
        ListView entries = more(list, 0);
        // In a stored playlist the first entry names that playlist.
        assertEquals("Remove from Road", ((MenuItem) entries.getItemAtPosition(0)).getTitle().toString());
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        idle();
        // Removing row 0, song 2, leaves only song 3 in the playlist and on screen.
        assertArrayEquals(new long[] {lib.get(3).id}, PlaylistEditor.getInstance(ctx).getSongIds(road));
        assertEquals(Arrays.asList("Morning Light | Nora Vale"), rows(list));
    }

    /** The favourites tab's song menu offers removing the song from favourites. */
    @Test
    public void favouriteSongMenuRemovesFromFavourites() {
        FavoriteManager.getInstance(ctx).addFavorite(ctx, lib.get(5), false);
        // Row 0 is song 5, added first; removing it leaves song 0.
        FavoriteManager.getInstance(ctx).addFavorite(ctx, lib.get(0), false);
        main = launch();
        RecyclerView list = tab(main, 0);
        ListView entries = more(list, 0);
        assertEquals("Remove from " + ctx.getString(R.string.favorite),
                ((MenuItem) entries.getItemAtPosition(0)).getTitle().toString());
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        idle();
        // Playlist id -1 makes FavoriteLoader load the favourites.
        assertEquals(Arrays.asList(lib.get(0).title), titles(FavoriteLoader.getPlaylistSongs(ctx, -1)));
        assertEquals(Arrays.asList("Blue Corner | Nora Vale"), rows(list));
    }

    // ---- rules ----

    /** The menu adds the clicked song even while a favourite is playing. */
    @Test
    public void addToFavouritesUsesClickedSongNotPlayingOne() {
        FavoriteManager.getInstance(ctx).addFavorite(ctx, lib.get(0), false);
        openSongsTab();
        songs.getChildAt(0).performClick();
        idle();
        // The playing song is a favourite, while the menu is opened on another row.
        assertEquals(lib.get(0).id, MusicPlayer.getCurrentSongId());
        pick(songs, 1, R.id.action_add_favorite);
        // Row 1's song is added after the existing favourite, not a second copy of the playing
        // one.
        assertEquals(Arrays.asList(lib.get(0).title, lib.get(1).title),
                titles(FavoriteLoader.getPlaylistSongs(ctx, -1)));
    }
}
