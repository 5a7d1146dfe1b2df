/*
 * Shows every song in a RecyclerView with a linear layout and lets the user pick a sort order from
 * the options menu. Each sort choice stores an order string in AppSettings and reloads the full
 * list from SongLoader into the SongAdapter3. The view, the adapter and the first load are set up
 * in onCreateView and set up again on a configuration change. Playlist changes reload the list
 * only once the adapter exists.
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

import lion.com.mymusic.R;
import lion.com.mymusic.adapter.SongAdapter3;
import lion.com.mymusic.loader.SongLoader;
import lion.com.mymusic.util.AppSettings;

public class SongListFragment extends BaseListFragment {

    /**
     * Kept so that onConfigurationChanged can rebuild the list on the same view.
     */
    private View rootView;
    /**
     * Null until onCreateView runs; reloadSongs depends on it.
     */
    private SongAdapter3 songsAdapter;
    private AppSettings playerSettings;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each menu item stores an order string, with DESC for descending, then reloads. Unmatched
        // items go only to the superclass.
        switch (item.getItemId()) {

            case R.id.action_sort_by_az:
                playerSettings.setSongSortOrder("title_key");
                reloadSongs();
                break;
            case R.id.action_sort_by_za:
                playerSettings.setSongSortOrder("title_key DESC");
                reloadSongs();
                break;
            case R.id.action_sort_by_album:
                playerSettings.setSongSortOrder("album");
                reloadSongs();
                break;
            case R.id.action_sort_by_artist:
                playerSettings.setSongSortOrder("artist");
                reloadSongs();
                break;
            case R.id.action_sort_by_duration:
                playerSettings.setSongSortOrder("duration DESC");
                reloadSongs();
                break;
            case R.id.action_sort_by_date:
                playerSettings.setSongSortOrder("date_added DESC");
                reloadSongs();
                break;
            case R.id.action_sort_by_year:
                playerSettings.setSongSortOrder("year DESC");
                reloadSongs();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override

    public void onResume() {

        super.onResume();

        // Redraws the rows from the data already held, without reloading from SongLoader.
        songsAdapter.notifyDataSetChanged();

    }

    @Override

    public void onPlaylistChanged() {

        super.onPlaylistChanged();

        // onPlaylistChanged can be called before the view exists; in that case there is no adapter to
        // reload.
        if (null == songsAdapter) {
            return;
        }
        reloadSongs();
    }

    @Override

    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Fetches the full list again and hands it to the adapter; callers must make sure songsAdapter
     * is set.
     */
    private void reloadSongs() {

        songsAdapter.setSongs(SongLoader.getAllSongs(getActivity()));
    }

    @Override

    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // The list and adapter are rebuilt on the existing rootView, so the shown list keeps
        // updating.
        initViews(rootView);

        // A new adapter replaces the old one, so later reloads reach the list now on screen.
        songsAdapter = new SongAdapter3((AppCompatActivity) getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(songsAdapter);
        reloadSongs();
    }


    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        playerSettings = AppSettings.getInstance(getActivity());

        // Required for onCreateOptionsMenu and the sort items to be used.
        setHasOptionsMenu(true);
    }

    @Override

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_songs, menu);
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, since the returned view is added to the container by the
        // fragment machinery.
        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        // initViews runs first because recyclerView is used right after it.
        initViews(rootView);
        songsAdapter = new SongAdapter3((AppCompatActivity) getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(songsAdapter);
        reloadSongs();
        return rootView;
    }
}
