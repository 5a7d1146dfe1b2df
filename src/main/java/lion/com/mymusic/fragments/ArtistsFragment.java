/*
 * Lists the device's artists in a RecyclerView that switches between grid and list, with a sort
 * menu. onCreate reads the saved grid choice from AppSettings, and onCreateView applies it and
 * fills the adapter from ArtistLoader. A menu pick stores the new sort order or layout in
 * AppSettings and then reloads the list. The layout manager, gridMode and the adapter's artist
 * mode are changed together on each path. Playlist changes refill the adapter, and configuration
 * changes rebuild it on the existing root view.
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
import lion.com.mymusic.adapter.ArtistsAdapter;
import lion.com.mymusic.loader.ArtistLoader;
import lion.com.mymusic.util.AppSettings;
import lion.com.mymusic.util.GridSpans;

public class ArtistsFragment extends BaseListFragment {

    private View rootView;
    private ArtistsAdapter artistsAdapter;

    // this is for settings
    private AppSettings prefs;
    /**
     * Has no initializer, so Java starts it at false. onCreate overwrites it from the saved
     * preference before onCreateView uses it.
     */
    private boolean gridMode;

    public ArtistsFragment() {
        super();
    }

    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();
        // Skip the reload when onPlaylistChanged comes in before onCreateView has created the adapter.
        if (artistsAdapter == null) return;
        artistsAdapter.setItems((ArrayList) ArtistLoader.loadArtists(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        // The layout manager is picked from gridMode before the adapter exists. The adapter is
        // told the mode only after its items are set.
        initViews(rootView);
        // set layout manager
        if (gridMode)
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), GridSpans.getSpanCount(getActivity())));
        else
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // set adapter
        artistsAdapter = new ArtistsAdapter(getActivity());
        recyclerView.setAdapter(artistsAdapter);

        // Load ArrayList
        artistsAdapter.setItems((ArrayList) ArtistLoader.loadArtists(getActivity()));
        artistsAdapter.setArtistMode(gridMode);
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Needs the rootView from onCreateView. A new adapter and layout manager are built, so the
        // span count is read again for the new configuration.
        initViews(rootView);

        // set layout manager
        if (gridMode)
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), GridSpans.getSpanCount(getActivity())));
        else
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // set adapter
        artistsAdapter = new ArtistsAdapter(getActivity());
        recyclerView.setAdapter(artistsAdapter);

        // Load ArrayList
        artistsAdapter.setItems((ArrayList) ArtistLoader.loadArtists(getActivity()));
        artistsAdapter.setArtistMode(gridMode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set prefs
        prefs = AppSettings.getInstance(getActivity());
        gridMode = prefs.isArtistGrid();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns on the options menu callbacks below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The grid/list toggle and the artist sort items share one Menu.
        inflater.inflate(R.menu.menu_show_as, menu);
        inflater.inflate(R.menu.menu_artist, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sort case saves a MediaStore sort clause and then reloads from ArtistLoader. All
        // branches return the base class result.
        switch (item.getItemId()) {
            case R.id.action_sort_by_az:
                prefs.setArtistSortOrder(MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
                artistsAdapter.setItems((ArrayList) ArtistLoader.loadArtists(getActivity()));
                return super.onOptionsItemSelected(item);
            case R.id.action_sort_by_za:
                // The A-Z clause with " DESC" appended gives Z-A.
                prefs.setArtistSortOrder(MediaStore.Audio.Artists.DEFAULT_SORT_ORDER + " DESC");
                artistsAdapter.setItems((ArrayList) ArtistLoader.loadArtists(getActivity()));
                return super.onOptionsItemSelected(item);
            case R.id.action_sort_by_album:
                // Album count and track count sort descending, so artists with the most albums or
                // tracks come first.
                prefs.setArtistSortOrder(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS + " DESC");
                artistsAdapter.setItems((ArrayList) ArtistLoader.loadArtists(getActivity()));
                return super.onOptionsItemSelected(item);
            case R.id.action_sort_by_count:
                prefs.setArtistSortOrder(MediaStore.Audio.Artists.NUMBER_OF_TRACKS + " DESC");
                artistsAdapter.setItems((ArrayList) ArtistLoader.loadArtists(getActivity()));
                return super.onOptionsItemSelected(item);
            case R.id.action_show_as_grid:
                // Acts only when leaving list mode. It saves the preference, swaps in a grid
                // layout manager, attaches the same adapter again, reloads, and then sets the
                // artist mode.
                if (!gridMode) {
                    // save the state
                    prefs.setArtistGrid(true);
                    gridMode = true;
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), GridSpans.getSpanCount(getActivity())));
                    recyclerView.setAdapter(artistsAdapter);
                    artistsAdapter.setItems((ArrayList) ArtistLoader.loadArtists(getActivity()));
                    artistsAdapter.setArtistMode(gridMode);
                    return super.onOptionsItemSelected(item);
                } else return super.onOptionsItemSelected(item);
            case R.id.action_show_as_list:
                // Same steps for switching to a list, run only when leaving grid mode.
                if (gridMode) {
                    // save the state
                    prefs.setArtistGrid(false);
                    gridMode = false;
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(artistsAdapter);
                    artistsAdapter.setItems((ArrayList) ArtistLoader.loadArtists(getActivity()));
                    artistsAdapter.setArtistMode(gridMode);
                    return super.onOptionsItemSelected(item);
                } else return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
