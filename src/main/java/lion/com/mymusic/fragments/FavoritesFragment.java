/*
 * Shows the favorite songs as a single-column list, with a menu item that clears them. reloadList
 * reads the songs from FavoriteLoader and sets the empty text. It runs on every resume, after the
 * clear action, on playlist changes and after a configuration change. The adapter gets the same -1
 * playlist id that the loader is called with, plus the favorite title.
 */
package lion.com.mymusic.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import lion.com.mymusic.R;
import lion.com.mymusic.adapter.SongAdapter2;
import lion.com.mymusic.loader.FavoriteLoader;
import lion.com.mymusic.provider.FavoriteManager;

public class FavoritesFragment extends BaseListFragment {

    private View rootView;
    private SongAdapter2 favoritesAdapter;

    public FavoritesFragment() {
        super();
    }

    private void reloadList() {
        // Fills the adapter and then sets the empty text from the new count. onCreateView must
        // already have created both favoritesAdapter and emptyView.
        favoritesAdapter.setSongs((ArrayList) FavoriteLoader.getPlaylistSongs(getActivity(), -1L));
        emptyView.setVisibility(favoritesAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu below to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_favorite, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            // Clears the stored favorites, then reloads so the list and the empty text show the
            // change at once.
            FavoriteManager.getInstance(getActivity()).clear();
            reloadList();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        initViews(rootView);
        // Replaces the generic text that initViews sets.
        emptyView.setText(getString(R.string.favorite_no_song));
        // set layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // set adapter
        favoritesAdapter = new SongAdapter2((AppCompatActivity) getActivity());
        // Tags the adapter with id -1 and the favorite title, the same id that reloadList loads.
        favoritesAdapter.setPlaylist(-1, getString(R.string.favorite));
        recyclerView.setAdapter(favoritesAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreateView does not load the list, so it is filled here on each resume. This reload
        // also overrides the empty-view state that the base onResume just set.
        reloadList();
    }

    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();


        // reloadList requires the adapter and emptyView that onCreateView creates, so a call that
        // comes before it is skipped.
        if (favoritesAdapter == null) return;
        reloadList();
    }

    /**
     * Builds a fresh adapter for the new configuration and fills it at once, since onResume does
     * not run for a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initViews(rootView);
        // initViews resets the empty text, so the favorite text is set again.
        emptyView.setText(getString(R.string.favorite_no_song));
        // set layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // set adapter
        favoritesAdapter = new SongAdapter2((AppCompatActivity) getActivity());
        favoritesAdapter.setPlaylist(-1, getString(R.string.favorite));
        recyclerView.setAdapter(favoritesAdapter);
        reloadList();
    }
}
