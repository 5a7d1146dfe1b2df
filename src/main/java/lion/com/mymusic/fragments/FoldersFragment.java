/*
 * Shows the folder list from FolderLoader in a single-column RecyclerView. onCreateView builds and
 * fills the adapter. Playlist changes refill it, and a configuration change rebuilds it on the
 * existing root view.
 */
package lion.com.mymusic.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import lion.com.mymusic.R;
import lion.com.mymusic.adapter.FolderAdapter;
import lion.com.mymusic.loader.FolderLoader;

public class FoldersFragment extends BaseListFragment {

    private View rootView;
    private FolderAdapter foldersAdapter;

    public FoldersFragment() {
        super();
    }

    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();
        // onPlaylistChanged can run before onCreateView has made the adapter. In that case only the base
        // empty-view update happens.
        if (foldersAdapter == null) return;
        // The base call above has already set the empty text from the list as it was before this
        // reload.
        foldersAdapter.setFolders(FolderLoader.loadFolders(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        initViews(rootView);
        // set layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // set adapter
        foldersAdapter = new FolderAdapter(getActivity());
        recyclerView.setAdapter(foldersAdapter);

        // Load ArrayList
        foldersAdapter.setFolders(FolderLoader.loadFolders(getActivity()));
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Needs the rootView from onCreateView. A new adapter and layout manager replace the old
        // ones, and the folders are loaded again.
        initViews(rootView);
        // set layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // set adapter
        foldersAdapter = new FolderAdapter(getActivity());
        recyclerView.setAdapter(foldersAdapter);

        // Load ArrayList
        foldersAdapter.setFolders(FolderLoader.loadFolders(getActivity()));
    }
}
