/*
 * Shows playlists through a HomeSectionAdapter in a single-column RecyclerView. onCreateView and
 * onConfigurationChanged attach a new adapter and call PlaylistLoader.getPlaylists through
 * reloadPlaylists. A playlist change only asks the current adapter to redraw.
 */
package lion.com.mymusic.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import lion.com.mymusic.R;
import lion.com.mymusic.adapter.HomeSectionAdapter;
import lion.com.mymusic.loader.PlaylistLoader;

public class PlaylistsFragment extends BaseListFragment {

    private View rootView;
    private HomeSectionAdapter playlistsAdapter;

    public PlaylistsFragment() {
        super();
    }

    private void reloadPlaylists() {
        PlaylistLoader.getPlaylists(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns on the options menu callbacks. This class adds no menu items of its own.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        initViews(rootView);
        // set layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // set adapter
        playlistsAdapter = new HomeSectionAdapter((AppCompatActivity) getActivity());
        recyclerView.setAdapter(playlistsAdapter);

        // Load ArrayList
        reloadPlaylists();
        return rootView;
    }

    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();
        // Skip if onPlaylistChanged arrives before onCreateView has created the adapter.
        if (playlistsAdapter == null) return;
        // Redraws with the adapter's current data. PlaylistLoader is not called again here.
        playlistsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Needs the rootView from onCreateView. Replaces the adapter and layout manager for the
        // new configuration.
        initViews(rootView);
        // set layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // set adapter
        playlistsAdapter = new HomeSectionAdapter((AppCompatActivity) getActivity());
        recyclerView.setAdapter(playlistsAdapter);

        // Load ArrayList
        reloadPlaylists();
    }
}
