/*
 * Shows the device's albums in a RecyclerView that switches between a grid and a list, with a sort
 * menu. onCreate reads the saved grid choice from AppSettings. onCreateView then builds the
 * matching layout manager and adapter and fills the adapter from AlbumLoader. The menu handler
 * writes sort order and layout changes back to AppSettings before reloading. The gridMode field,
 * the layout manager and the adapter's album mode are changed together on each path. Playlist and
 * configuration callbacks refill or rebuild the adapter.
 */
package lion.com.mymusic.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import lion.com.mymusic.R;
import lion.com.mymusic.adapter.AlbumsAdapter;
import lion.com.mymusic.loader.AlbumLoader;
import lion.com.mymusic.util.AppSettings;
import lion.com.mymusic.util.GridSpans;

public class AlbumsFragment extends BaseListFragment {

    private View rootView;
    private AlbumsAdapter albumsAdapter;
    /**
     * Starts false but is replaced in onCreate from the saved preference, and onCreate runs before
     * onCreateView reads this flag to pick the layout manager.
     */
    private boolean gridMode = false;

    // this is for settings
    private AppSettings prefs;

    public AlbumsFragment() {
        super();
    }

    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();
        // onPlaylistChanged can arrive before onCreateView has built the adapter, because the base class
        // registers the listener in onCreate. Until then there is nothing to reload.
        if (albumsAdapter == null) return;
        albumsAdapter.setItems((ArrayList) AlbumLoader.loadAlbums(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        initViews(rootView);

        // set adapter
        albumsAdapter = new AlbumsAdapter(getActivity());

        // set layout manager
        recyclerView.setHasFixedSize(true);
        // Grid mode takes its column count from GridSpans, while list mode uses a single-column
        // LinearLayoutManager. setAlbumMode below gets the same flag so the item views match the
        // layout.
        if (gridMode)
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), GridSpans.getSpanCount(getActivity())));
        else
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(albumsAdapter);
        albumsAdapter.setAlbumMode(gridMode);
        // load all albums
        albumsAdapter.setItems((ArrayList) AlbumLoader.loadAlbums(getActivity()));
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reuses the rootView kept by onCreateView, so onCreateView must have run first. A fresh
        // adapter and layout manager replace the old ones, and the grid span count is read again
        // for the new configuration.
        initViews(rootView);

        // set adapter
        albumsAdapter = new AlbumsAdapter(getActivity());

        // set layout manager
        recyclerView.setHasFixedSize(true);
        if (gridMode)
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), GridSpans.getSpanCount(getActivity())));
        else
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(albumsAdapter);
        albumsAdapter.setAlbumMode(gridMode);
        // load all albums
        albumsAdapter.setItems((ArrayList) AlbumLoader.loadAlbums(getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set prefs
        prefs = AppSettings.getInstance(getActivity());
        // Read here, before onCreateView, so the first layout already matches the saved choice.
        gridMode = prefs.isAlbumGrid();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both menus go into the same Menu: the grid/list toggle first, then the album sort
        // options.
        inflater.inflate(R.menu.menu_show_as, menu);
        inflater.inflate(R.menu.menu_albums, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sort case saves a MediaStore sort clause in AppSettings before reloading, so the
        // new order is stored when AlbumLoader runs. Every branch returns the base class result
        // rather than true.
        switch (item.getItemId()) {
            case R.id.action_sort_by_az:
                prefs.setAlbumSortOrder(MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
                albumsAdapter.setItems((ArrayList) AlbumLoader.loadAlbums(getActivity()));
                return super.onOptionsItemSelected(item);
            case R.id.action_sort_by_za:
                // Appending " DESC" turns the A-Z clause into Z-A.
                prefs.setAlbumSortOrder(MediaStore.Audio.Albums.DEFAULT_SORT_ORDER + " DESC");
                albumsAdapter.setItems((ArrayList) AlbumLoader.loadAlbums(getActivity()));
                return super.onOptionsItemSelected(item);
            case R.id.action_sort_by_year:
                // Year and song count sort descending, so the newest or largest come first, while
                // the artist case sorts ascending.
                prefs.setAlbumSortOrder(MediaStore.Audio.Albums.FIRST_YEAR + " DESC");
                albumsAdapter.setItems((ArrayList) AlbumLoader.loadAlbums(getActivity()));
                return super.onOptionsItemSelected(item);
            case R.id.action_sort_by_artist:
                prefs.setAlbumSortOrder(MediaStore.Audio.Albums.ARTIST);
                albumsAdapter.setItems((ArrayList) AlbumLoader.loadAlbums(getActivity()));
                return super.onOptionsItemSelected(item);
            case R.id.action_sort_by_count:
                prefs.setAlbumSortOrder(MediaStore.Audio.Albums.NUMBER_OF_SONGS + " DESC");
                albumsAdapter.setItems((ArrayList) AlbumLoader.loadAlbums(getActivity()));
                return super.onOptionsItemSelected(item);
            case R.id.action_show_as_grid:
                // Choosing grid while already in grid only returns. Otherwise the preference is
                // saved, the layout manager is swapped, the same adapter is attached again and
                // told the new mode, and the albums are reloaded.
                if (!gridMode) {
                    // save the state
                    prefs.setAlbumGrid(true);
                    gridMode = true;
                    recyclerView.clearDisappearingChildren();
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), GridSpans.getSpanCount(getActivity())));
                    recyclerView.setAdapter(albumsAdapter);
                    albumsAdapter.setAlbumMode(gridMode);
                    albumsAdapter.setItems((ArrayList) AlbumLoader.loadAlbums(getActivity()));
                    return super.onOptionsItemSelected(item);
                } else return super.onOptionsItemSelected(item);
            case R.id.action_show_as_list:
                // Mirror of the grid case: it acts only when leaving grid mode and leaves an
                // existing list untouched.
                if (gridMode) {
                    // save the state
                    prefs.setAlbumGrid(false);
                    gridMode = false;
                    recyclerView.clearDisappearingChildren();
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(albumsAdapter);
                    albumsAdapter.setAlbumMode(gridMode);
                    albumsAdapter.setItems((ArrayList) AlbumLoader.loadAlbums(getActivity()));
                    return super.onOptionsItemSelected(item);
                } else return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
