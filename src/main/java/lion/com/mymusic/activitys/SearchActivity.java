/*
 * Searches songs, albums and artists for a text query and shows the matches in one mixed list.
 * Each new query cancels the pending SearchTask and starts another on a single-thread executor, so
 * searches run one after another. The task queries the three loaders in turn and hands its list to
 * the adapter in onPostExecute. Queries that arrive in an ACTION_SEARCH intent are also saved as
 * recent suggestions, and the menu can clear that history.
 */
package lion.com.mymusic.activitys;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import lion.com.mymusic.R;
import lion.com.mymusic.adapter.SearchResultAdapter;
import lion.com.mymusic.loader.AlbumLoader;
import lion.com.mymusic.loader.ArtistLoader;
import lion.com.mymusic.loader.SongLoader;
import lion.com.mymusic.model.Album;
import lion.com.mymusic.model.Artist;
import lion.com.mymusic.model.Song;

public class SearchActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    private SearchResultAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Holds the most recently started search. onPostExecute sets it back to null, and
     * onQueryTextChange and onDestroy cancel it while it is still set.
     */
    private AsyncTask searchTask = null;
    private String query = "";
    private List<Object> results = Collections.emptyList();

    /**
     * With one worker thread, a cancelled task keeps the thread until it reaches its next
     * isCancelled check, and only then does the next search start.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    private void saveQuery(String query) {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(SearchActivity.this,
                "lion.com.mymusic.provider.MySuggestionProvider", 1);
        suggestions.saveRecentQuery(query, null);
    }

    private void clearHistory() {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(SearchActivity.this,
                "lion.com.mymusic.provider.MySuggestionProvider", 1);
        suggestions.clearHistory();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Repeated text is ignored. Submit also calls this method, so submitting the text that is
        // already shown does not search again.
        if (query != null && newText.equals(query))
            return true;
        if (searchTask != null) {
            // cancel(false) does not interrupt a running task. It only makes isCancelled true and,
            // under AsyncTask's rules, sends the task's end to onCancelled instead of
            // onPostExecute, so old results never replace newer ones.
            searchTask.cancel(false);
            searchTask = null;
        }
        this.query = newText;
        // Blank text clears the shown list at once, but the search below still runs with that
        // text.
        if (newText.trim().equals("")) {
            results.clear();
            adapter.setItems(results);
        }
        searchTask = new SearchTask().executeOnExecutor(executor, query);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        onQueryTextChange(query);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent searchIntent = getIntent();
        if (Intent.ACTION_SEARCH.equals(searchIntent.getAction())) {
            query = searchIntent.getStringExtra(SearchManager.QUERY);
            searchTask = new SearchTask().executeOnExecutor(executor, query);
            saveQuery(query);
        }

        recyclerView =  findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        adapter = new SearchResultAdapter(SearchActivity.this);
        recyclerView.setAdapter(adapter);

        adapter.setItems(results);
        searchTask = new SearchTask().executeOnExecutor(executor, query);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        // setIconified(false) opens the search field as soon as the menu is built.
        searchView.setIconified(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED)
            searchTask.cancel(false);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            case R.id.action_search_clear:
                 clearHistory();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class SearchTask extends AsyncTask<String,Void,ArrayList<Object>> {

        @Override
        protected ArrayList<Object> doInBackground(String... params) {

            // The list is flat, and each non-empty group is preceded by its title string. Example:
            // 2 songs, no albums and 1 artist give [songs title, song, song, artists title,
            // artist], which is 5 items.
            ArrayList<Object> results = new ArrayList<>();

            List<Song> songResults = SongLoader.searchSongs(SearchActivity.this, params[0]);
            if (!songResults.isEmpty()) {
                results.add(getString(R.string.songs));
                results.addAll(songResults);
            }

            // Cancellation is checked between loaders; a null result is never shown, because
            // onPostExecute skips it.
            if (isCancelled())
                return null;

            List<Album> albumResults = AlbumLoader.searchAlbums(SearchActivity.this, params[0]);
            if (!albumResults.isEmpty()) {
                results.add(getString(R.string.albums));
                results.addAll(albumResults);
            }

            if (isCancelled())
                return null;

            List<Artist> artistResults = ArtistLoader.searchArtists(SearchActivity.this, params[0]);
            if (!artistResults.isEmpty()) {
                results.add(getString(R.string.artists));
                results.addAll(artistResults);
            }
            // With no matches at all, the list holds only the no-result string.
            if (results.size()==0){
                results.add(getString(R.string.search_no_result));
            }

            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> results) {
            super.onPostExecute(results);

            // Clearing the field here keeps onDestroy from trying to cancel a task that has
            // already finished.
            searchTask = null;
            if (results != null)
                adapter.setItems(results);
        }
    }
}
