/*
 * Shows the genre list from GenreLoader in a single-column RecyclerView. The adapter is built and
 * filled in onCreateView, refilled when the playlist changes, and rebuilt on the same root view
 * after a configuration change.
 */
package lion.com.mymusic.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import lion.com.mymusic.R;
import lion.com.mymusic.adapter.GenreAdapter;
import lion.com.mymusic.loader.GenreLoader;

public class GenresFragment extends BaseListFragment {

    private View rootView;
    private GenreAdapter genresAdapter;

    public GenresFragment() {
        super();
    }

    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();
        // Skip the reload if onPlaylistChanged comes in before onCreateView has created the adapter.
        if (genresAdapter == null) return;
        // The base call above has already set the empty text from the list as it was before this
        // reload.
        genresAdapter.setGenres(GenreLoader.loadGenres(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        initViews(rootView);
        // set layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // set adapter
        genresAdapter = new GenreAdapter(getContext());
        recyclerView.setAdapter(genresAdapter);

        // Load ArrayList
        genresAdapter.setGenres(GenreLoader.loadGenres(getActivity()));
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Needs the rootView from onCreateView. A new adapter is attached and the genres are
        // loaded again.
        initViews(rootView);
        // set layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // set adapter
        genresAdapter = new GenreAdapter(getContext());
        recyclerView.setAdapter(genresAdapter);

        // Load ArrayList
        genresAdapter.setGenres(GenreLoader.loadGenres(getActivity()));
    }
}
