/*
 * Robolectric tests open the search screen from the launcher or with an ACTION_SEARCH intent, type
 * into its toolbar SearchView and compare the flattened result rows, using SettingsTest's rows,
 * follow and waitFor. Results come as headed groups (songs, albums, artists) or a single "No
 * results" row, and tapping an album or artist opens a SongListActivity. Searched queries are read
 * back from the suggestion provider through the content resolver until the clear entry removes
 * them.
 */
package lion.com.mymusic;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import lion.com.mymusic.activitys.MainActivity;
import lion.com.mymusic.activitys.SearchActivity;
import lion.com.mymusic.activitys.SongListActivity;
import lion.com.mymusic.provider.MySuggestionProvider;

import static lion.com.mymusic.SettingsTest.follow;
import static lion.com.mymusic.SettingsTest.rows;
import static lion.com.mymusic.SettingsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Search, opened from the launcher's search entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class SearchTest {

    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        StartApp.startHost();
    }

    @Test
    public void resultsUnderHeadersOrNoResultText() {
        openSearch();
        type("as");
        // Each group has a header row followed by its matches, in the order songs, albums,
        // artists.
        assertEquals(List.of("Songs", "Sonata in Glass | Ilse Marten", "Albums", "Glass Pieces | Ilse Marten",
                "Artists", "Grey Atlas"), rows(results()));
        type("zzz");
        // With no match, the whole list becomes the single "No results" row.
        assertEquals(List.of("No results"), rows(results()));
    }

    @Test
    public void tappingAlbumOrArtistResultOpensIt() {
        openSearch();
        type("as");
        // Child 3 is the album: 0 the Songs header, 1 the song, 2 the Albums header, 3 the album,
        // 4 the Artists header, 5 the artist.
        results().getChildAt(3).performClick();
        SongListActivity album = follow(search, SongListActivity.class);
        assertEquals("Glass Pieces", ((Toolbar) album.findViewById(R.id.toolbar)).getTitle());
        assertEquals(List.of("Sonata in Glass", "Nocturne No. 2", "Window Rain"), titles(album));

        // The search screen is still in place after the album screen was followed, so its artist
        // row can be tapped next.
        results().getChildAt(5).performClick();
        SongListActivity artist = follow(search, SongListActivity.class);
        assertEquals("Grey Atlas", ((Toolbar) artist.findViewById(R.id.toolbar)).getTitle());
        assertEquals(List.of("Albums | Slow Engines", "Slow Engines"), rows(artist.findViewById(R.id.recyclerView)));
    }

    @Test
    public void searchedQueryIsSuggestedUntilCleared() {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Sky");
        // Started with an ACTION_SEARCH intent, the screen runs the query at once and records it
        // as a recent query.
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitFor(() -> results().getChildCount() > 0);
        assertEquals(List.of("Songs", "Static Sky | The Lanterns", "Static Sky | The Lanterns"), rows(results()));
        waitFor(() -> suggestions("S").size() > 0);
        // Typing "S" offers the stored query "Sky".
        assertEquals(List.of("Sky"), suggestions("S"));

        shadowOf(search).clickMenuItem(R.id.action_search_clear);
        // After the clear entry no query is offered, even for empty text.
        assertEquals(List.of(), suggestions(""));
    }

    // ---- the user's steps

    /** The launcher's search entry. */
    private void openSearch() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();
        shadowOf(launcher).clickMenuItem(R.id.action_search);
        // Follows the intent the launcher's menu entry started, so the search screen is the one a
        // user would reach.
        search = follow(launcher, SearchActivity.class);
        // Waits for the first rows, so type() has a non-empty list to compare against.
        waitFor(() -> results().getChildCount() > 0);
    }

    /** Types the text into the search box and waits for its results. */
    private void type(String text) {
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        // The box is the action view of the toolbar's search item.
        SearchView box = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        List<String> before = rows(results());
        box.setQuery(text, false);
        // Waits for the rows to change rather than for a count, because the list is not empty
        // before typing.
        waitFor(() -> !rows(results()).equals(before));
    }

    private RecyclerView results() {
        return search.findViewById(R.id.recyclerView);
    }

    private static List<String> titles(SongListActivity screen) {
        List<String> titles = new ArrayList<>();
        // Keeps only the text before the first " | ", which is the song title.
        for (String row : rows(screen.findViewById(R.id.recyclerView))) titles.add(row.split(" \\| ")[0]);
        return titles;
    }

    /** The recent queries the search box offers for the typed text. */
    private static List<String> suggestions(String typed) {
        // The provider is queried at the standard SearchManager suggest path under its authority,
        // as the search box would.
        Uri uri = Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> found = new ArrayList<>();
        // The typed text goes in as the single selection argument; try-with-resources closes the
        // cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, " ?", new String[] {typed}, null)) {
            while (c.moveToNext()) found.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
        }
        return found;
    }
}
