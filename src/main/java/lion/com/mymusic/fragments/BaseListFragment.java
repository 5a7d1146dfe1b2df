/*
 * Shared base for the library list screens. It registers itself with the host activity as a
 * Refreshable listener and finds the empty-text view and RecyclerView for subclasses. It shows the
 * empty text when the adapter has no items, and redraws the list when the playing file changes.
 */
package lion.com.mymusic.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import lion.com.mymusic.MusicPlayer;
import lion.com.mymusic.R;
import lion.com.mymusic.activitys.MainActivity2;
import lion.com.mymusic.interfaces.Refreshable;

public class BaseListFragment extends Fragment implements Refreshable {

    public TextView emptyView;
    public RecyclerView recyclerView;

    /**
     * Starts empty, so the first non-empty path from MusicPlayer differs from it and triggers a
     * redraw.
     */
    public String lastFilePath = "";

    private void updateEmptyView() {
        // Skipped until initViews has set recyclerView, for example when a playlist change arrives
        // before the view exists.
        if (recyclerView != null)
            emptyView.setVisibility(recyclerView.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateEmptyView();
    }

    public void initViews(View view) {
        emptyView = view.findViewById(R.id.textNoSongs);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Default empty text. Subclasses may overwrite it after calling initViews.
        emptyView.setText(getString(R.string.device_no_song));
    }

    @Override
    public void onPlaylistChanged() {
        updateEmptyView();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onMetaChanged() {
        // lastFilePath holds the last non-null file path seen. The adapter is redrawn only when
        // that path changes. While the path is null, every call redraws and lastFilePath keeps its
        // old value.
        if (MusicPlayer.getFilePath() == null || !lastFilePath.equals(MusicPlayer.getFilePath())) {
            if (MusicPlayer.getFilePath() != null)
                lastFilePath = MusicPlayer.getFilePath();

            if (recyclerView != null
                    && recyclerView.getAdapter() != null)
                recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity2) getActivity()).addListener(this);
    }
}
