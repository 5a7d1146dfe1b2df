/*
 * Drives the launcher's library tabs under Robolectric with the helpers from LauncherTest. Each
 * test sets the start tab, launches MainActivity, then picks toolbar menu items or taps rows and
 * compares the shown titles with an expected order. Expected orders are written as strings that
 * assertOrder parses, with ", " between rows and "|" between rows that tie, so sorts with equal
 * keys pass in any order. Sort and grid choices are checked again after a fresh launch. Songs are
 * hidden through HiddenSongStore to check that every kind of list and screen leaves them out.
 */
package lion.com.mymusic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lion.com.mymusic.activitys.BasicActivity;
import lion.com.mymusic.activitys.MainActivity;
import lion.com.mymusic.activitys.SongListActivity;
import lion.com.mymusic.data.HiddenSongStore;

import static lion.com.mymusic.LauncherTest.launch;
import static lion.com.mymusic.LauncherTest.list;
import static lion.com.mymusic.LauncherTest.menu;
import static lion.com.mymusic.LauncherTest.open;
import static lion.com.mymusic.LauncherTest.rows;
import static lion.com.mymusic.LauncherTest.settings;
import static lion.com.mymusic.LauncherTest.songId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The launcher's library tabs (songs, albums, artists, genres, folders), their menus, and the
 * screens their rows open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class LibraryListsTest {

    /**
     * Pager positions of the library tabs, which are also the start screen indexes settings()
     * takes, in the order LauncherTest checks.
     */
    private static final int SONGS = 2, ALBUMS = 3, ARTISTS = 4, GENRES = 5, FOLDERS = 6;

    @Before
    public void setUp() throws Exception {
        StartApp.startHost();
    }

    @Test
    public void songsMenuSortsTheListAndTheOrderIsKept() {
        settings().setStartScreenIndex(SONGS);
        MainActivity main = launch().get();
        // Twelve rows: Static Sky appears twice, as two songs share that title.
        String az = "Blue Corner, Iron Road, Late Tram, Morning Light, Neon Steps, Nocturne No. 2, Paper Walls,"
                + " Slow Engines, Sonata in Glass, Static Sky, Static Sky, Window Rain";
        // Arrays.asList returns a fixed-size list backed by the split array, so reversing it in
        // place works.
        List<String> za = Arrays.asList(az.split(", "));
        Collections.reverse(za);
        String year = "Neon Steps, Late Tram, Morning Light|Blue Corner, Slow Engines, Static Sky,"
                + " Iron Road|Static Sky|Paper Walls, Sonata in Glass|Nocturne No. 2|Window Rain";
        Object[][] cases = {
                {R.id.action_sort_by_za, String.join(", ", za)},
                {R.id.action_sort_by_az, az},
                {R.id.action_sort_by_album, "Late Tram, Sonata in Glass|Nocturne No. 2|Window Rain,"
                        + " Iron Road|Static Sky|Paper Walls, Static Sky, Neon Steps, Morning Light|Blue Corner, Slow Engines"},
                {R.id.action_sort_by_artist, "Slow Engines, Sonata in Glass|Nocturne No. 2|Window Rain, Neon Steps,"
                        + " Morning Light|Blue Corner|Late Tram, Iron Road|Static Sky|Paper Walls|Static Sky"},
                {R.id.action_sort_by_duration, "Sonata in Glass, Nocturne No. 2, Slow Engines, Neon Steps, Late Tram,"
                        + " Paper Walls, Morning Light, Iron Road, Window Rain, Static Sky, Blue Corner, Static Sky"},
                {R.id.action_sort_by_date, "Neon Steps, Morning Light|Blue Corner, Late Tram, Static Sky, Slow Engines,"
                        + " Iron Road|Static Sky|Paper Walls, Sonata in Glass|Nocturne No. 2|Window Rain"},
                {R.id.action_sort_by_year, year}};
        // All cases run on the same activity, each pick replacing the one before. A to Z comes
        // right after Z to A, so it must really re-sort rather than leave a default order
        // standing.
        for (Object[] c : cases) {
            menu(main, (Integer) c[0]);
            assertOrder((String) c[1], rows(list(main), R.id.textTitle));
        }
        // A fresh launch must show the last pick, year, so the chosen sort has to be stored and
        // read back.
        assertOrder(year, rows(list(launch().get()), R.id.textTitle));
    }

    @Test
    public void albumsMenuSortsAndShowsAsGridAndTheChoiceIsKept() {
        settings().setStartScreenIndex(ALBUMS);
        MainActivity main = launch().get();
        String az = "City Hours, Glass Pieces, Iron Road, Live at Dock Nine, Night Market, Quiet Harbor, Slow Engines";
        // Before any menu pick the albums already come A to Z.
        assertOrder(az, rows(list(main), R.id.textTitle));
        Object[][] cases = {
                {R.id.action_sort_by_za, "Slow Engines, Quiet Harbor, Night Market, Live at Dock Nine, Iron Road,"
                        + " Glass Pieces, City Hours"},
                {R.id.action_sort_by_year, "Night Market, City Hours, Quiet Harbor, Slow Engines, Live at Dock Nine,"
                        + " Iron Road, Glass Pieces"},
                {R.id.action_sort_by_artist, "Slow Engines, Glass Pieces, Night Market, City Hours|Quiet Harbor,"
                        + " Iron Road|Live at Dock Nine"},
                {R.id.action_sort_by_count, "Glass Pieces|Iron Road, Quiet Harbor,"
                        + " City Hours|Live at Dock Nine|Night Market|Slow Engines"},
                {R.id.action_sort_by_az, az}};
        for (Object[] c : cases) {
            menu(main, (Integer) c[0]);
            assertOrder((String) c[1], rows(list(main), R.id.textTitle));
        }
        // btnMore is passed as the view that only song rows have, so its absence shows that grid
        // rows are in use.
        assertGridToggles(main, ALBUMS, R.id.btnMore);
    }

    @Test
    public void artistsMenuSortsAndShowsAsGridWithCounts() {
        settings().setStartScreenIndex(ARTISTS);
        MainActivity main = launch().get();
        String az = "Grey Atlas, Ilse Marten, Kito Ray, Nora Vale, The Lanterns";
        assertOrder(az, rows(list(main), R.id.textTitle));
        Object[][] cases = {
                {R.id.action_sort_by_za, "The Lanterns, Nora Vale, Kito Ray, Ilse Marten, Grey Atlas"},
                {R.id.action_sort_by_album, "Nora Vale|The Lanterns, Grey Atlas|Ilse Marten|Kito Ray"},
                {R.id.action_sort_by_count, "The Lanterns, Ilse Marten|Nora Vale, Grey Atlas|Kito Ray"},
                {R.id.action_sort_by_az, az}};
        for (Object[] c : cases) {
            menu(main, (Integer) c[0]);
            assertOrder((String) c[1], rows(list(main), R.id.textTitle));
        }
        main = assertGridToggles(main, ARTISTS, R.id.btnMore);
        menu(main, R.id.action_show_as_grid);
        // A to Z was the last pick and is kept across the relaunch inside assertGridToggles, so
        // the fourth row, index 3, is Nora Vale: two albums and three songs.
        assertEquals("2 Albums | 3 Songs", rows(list(main), R.id.textArtist).get(3));
    }

    /**
     * Grid from the menu: a grid of rows without the song row's more button, kept for the next
     * start; list from the menu brings the song rows back.
     */
    private static MainActivity assertGridToggles(MainActivity main, int tab, int songRowOnly) {
        menu(main, R.id.action_show_as_grid);
        assertGrid(main, true, songRowOnly);
        // The relaunch checks both that the grid choice is kept and that the start tab set by the
        // test still opens.
        main = launch().get();
        assertEquals(tab, LauncherTest.pager(main).getCurrentItem());
        assertGrid(main, true, songRowOnly);
        menu(main, R.id.action_show_as_list);
        assertGrid(main, false, songRowOnly);
        return main;
    }

    private static void assertGrid(MainActivity main, boolean grid, int songRowOnly) {
        RecyclerView list = list(main);
        assertEquals(grid, list.getLayoutManager() instanceof GridLayoutManager);
        rows(list, R.id.textTitle);
        // Only the first row is checked: grid rows lack songRowOnly and list rows have it.
        assertEquals(grid, list.getChildAt(0).findViewById(songRowOnly) == null);
    }

    @Test
    public void tappingAnAlbumOpensItsSongsInTrackOrder() throws Exception {
        Activity album = open(launch().get(), ALBUMS, R.id.textTitle, "Glass Pieces");
        assertTrue(album instanceof SongListActivity);
        // The album's screen lists songs in track order, not by title: Sonata in Glass comes
        // before Nocturne No. 2, though N sorts first.
        assertEquals(Arrays.asList("Sonata in Glass", "Nocturne No. 2", "Window Rain"), titles(album));
    }

    @Test
    public void tappingAnArtistOpensItsSongsAndAlbumsRow() throws Exception {
        Activity artist = open(launch().get(), ARTISTS, R.id.textTitle, "Nora Vale");
        assertTrue(artist instanceof SongListActivity);
        assertEquals(Arrays.asList("Blue Corner", "Late Tram", "Morning Light"), titles(artist));
        // The artist screen's first row holds a RecyclerView of its own, the artist's albums,
        // found inside that row.
        RecyclerView albums = ((RecyclerView) artist.findViewById(R.id.recyclerView)).getChildAt(0)
                .findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("City Hours", "Quiet Harbor"), rows(albums, R.id.textAlbum));
        // open takes any list and the activity that owns it, so this taps an album inside the
        // artist screen and builds the album screen from the artist activity.
        Activity cityHours = open(artist, albums, R.id.textAlbum, "City Hours");
        assertEquals(Collections.singletonList("Late Tram"), titles(cityHours));
    }

    @Test
    public void tappingAGenreOpensItsSongs() throws Exception {
        MainActivity main = launch().get();
        Activity jazz = open(main, GENRES, R.id.textTitle, "Jazz");
        // The genres tab on main still shows its rows A to Z after the Jazz screen was opened from
        // it.
        assertEquals(Arrays.asList("Classical", "Electronic", "Jazz", "Rock"), rows(list(main), R.id.textTitle));
        assertTrue(jazz instanceof BasicActivity);
        assertEquals(Arrays.asList("Blue Corner", "Late Tram", "Morning Light"), titles(jazz));
    }

    @Test
    public void tappingAFolderOpensTheSongsDirectlyInIt() throws Exception {
        MainActivity main = launch().get();
        Activity rock = open(main, FOLDERS, R.id.textName, "Rock");
        // Live comes after Rock, so the folder rows are not in A to Z order.
        assertEquals(Arrays.asList("Classical", "Electronic", "Jazz", "Rock", "Live"), rows(list(main), R.id.textName));
        assertTrue(rock instanceof BasicActivity);
        assertEquals(Arrays.asList("Iron Road", "Paper Walls", "Slow Engines", "Static Sky"), titles(rock));
    }

    @Test
    public void hiddenSongsAreLeftOutOfEverySongList() throws Exception {
        // Hiding happens before the launch. Blue Corner on Quiet Harbor is the only song with that
        // title, so the songs tab drops from 12 rows to 11.
        new HiddenSongStore(RuntimeEnvironment.getApplication()).hideSong(songId("Blue Corner", "Quiet Harbor"));
        settings().setStartScreenIndex(SONGS);
        MainActivity main = launch().get();
        List<String> songs = rows(list(main), R.id.textTitle);
        assertEquals(11, songs.size());
        assertFalse(songs.contains("Blue Corner"));
        // Each screen is opened from main through a different tab, so the album, artist, genre and
        // folder screens must each leave the hidden song out.
        assertEquals(Collections.singletonList("Morning Light"), titles(open(main, ALBUMS, R.id.textTitle, "Quiet Harbor")));
        assertEquals(Arrays.asList("Late Tram", "Morning Light"), titles(open(main, ARTISTS, R.id.textTitle, "Nora Vale")));
        assertEquals(Arrays.asList("Late Tram", "Morning Light"), titles(open(main, GENRES, R.id.textTitle, "Jazz")));
        assertEquals(Arrays.asList("Late Tram", "Morning Light"), titles(open(main, FOLDERS, R.id.textName, "Jazz")));
    }

    @Test
    public void songsTabKeepsUpdatingAfterAConfigurationChange() {
        settings().setStartScreenIndex(SONGS);
        ActivityController<MainActivity> controller = launch();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity, so controller.get() below returns the new
        // instance and its newly made tab.
        controller.configurationChange(landscape);
        idleMainLooper();
        new HiddenSongStore(controller.get()).hideSong(songId("Neon Steps", "Night Market"));
        // The songs tab must reload on this broadcast even after the recreation, so the new
        // fragment has to be the one listening.
        controller.get().sendBroadcast(new Intent("com.lion.music.playlistchanged"));
        idleMainLooper();
        List<String> songs = rows(list(controller.get()), R.id.textTitle);
        assertEquals(11, songs.size());
        assertFalse(songs.contains("Neon Steps"));
    }

    @Test
    public void songListScreenShowsNoSongsTextOnlyWhenItHasNone() throws Exception {
        MainActivity main = launch().get();
        Activity nightMarket = open(main, ALBUMS, R.id.textTitle, "Night Market");
        // With its song present, Night Market's screen hides the no-songs text.
        assertEquals(View.GONE, nightMarket.findViewById(R.id.textNoSongs).getVisibility());
        // Neon Steps is Night Market's only song, so hiding it leaves the album empty. The screen
        // is opened again to get a new list.
        new HiddenSongStore(main).hideSong(songId("Neon Steps", "Night Market"));
        Activity empty = open(main, ALBUMS, R.id.textTitle, "Night Market");
        assertEquals(0, titles(empty).size());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.textNoSongs).getVisibility());
    }

    /** The song titles a song list screen shows. */
    private static List<String> titles(Activity screen) {
        return rows((RecyclerView) screen.findViewById(R.id.recyclerView), R.id.textTitle);
    }

    /**
     * expected lists the rows in order, ", " between rows and "|" between rows that tie and may
     * come in any order.
     */
    private static void assertOrder(String expected, List<String> shown) {
        // Builds two lists group by group, sorting each tied group and the matching slice of
        // shown. For "A|B, C" against [B, A, C], both lists become [A, B, C], so the tie passes in
        // either order.
        List<String> want = new ArrayList<>(), got = new ArrayList<>();
        int at = 0;
        for (String group : expected.split(", ")) {
            List<String> tied = new ArrayList<>(Arrays.asList(group.split("\\|")));
            // Slice bounds are clamped to shown's size, so a list that is too short gives a
            // shorter got and fails the equals check instead of throwing.
            List<String> part = new ArrayList<>(shown.subList(Math.min(at, shown.size()),
                    Math.min(at + tied.size(), shown.size())));
            // at advances by the group size even past the end of shown, which keeps later slices
            // empty rather than misaligned.
            at += tied.size();
            Collections.sort(tied);
            Collections.sort(part);
            want.addAll(tied);
            got.addAll(part);
        }
        // Rows past the expected count are appended, so a list longer than expected fails too.
        if (at < shown.size()) got.addAll(shown.subList(at, shown.size()));
        assertEquals(want, got);
    }
}
