/*
 * Shows the songs of one genre or one folder, chosen by comparing the "tab" intent extra with the
 * genre and folders string resources. onCreate sets the toolbar title from "title", attaches a
 * banner ad, and loads songs with GenreSongLoader (by the "id" extra) or FolderSongLoader (by the
 * "url" extra) into a PlaylistSongAdapter. onPlaylistChanged repeats the same load and hands the
 * fresh list to the adapter.
 */
package lion.com.mymusic.activitys;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lion.com.mymusic.R;
import lion.com.mymusic.adapter.PlaylistSongAdapter;
import lion.com.mymusic.ads.BannerAdLoader;
import lion.com.mymusic.loader.FolderSongLoader;
import lion.com.mymusic.loader.GenreSongLoader;
import lion.com.mymusic.model.Song;

public class BasicActivity extends BaseActivity {
    private ArrayList<Song> items;
    private PlaylistSongAdapter adapter;
    private String tabName;
    private RecyclerView recyclerView;

    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();
        // onPlaylistChanged can run before onCreate has built the adapter. Returning here also avoids
        // reading tabName while it is still null.
        if (null == adapter) return;
        // Same branching as onCreate; a tab matching neither string leaves items unchanged, so the
        // adapter gets the previous list again.
        if (tabName.equals(getString(R.string.genre))) {
            int menuId = getIntent().getExtras().getInt("id");
            items = GenreSongLoader.getSongs(this, menuId);
        } else if (tabName.equals(getString(R.string.folders))) {
            String url = getIntent().getExtras().getString("url");
            items = FolderSongLoader.getSongs(this, url);
        }
        adapter.setSongs(items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_basic);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getExtras().getString("title"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FrameLayout adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        // The loader instance is not kept; whatever it does with the container happens from its
        // constructor.
        new BannerAdLoader(this, adContainer);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setHasFixedSize(true);

        // Matched against localized string resources, so the caller must put the same getString
        // value into "tab"; a missing extra makes equals throw on null.
        tabName = getIntent().getExtras().getString("tab");
        if (tabName.equals(getString(R.string.genre))) {
            int menuId = getIntent().getExtras().getInt("id");
            items = GenreSongLoader.getSongs(this, menuId);
        } else if (tabName.equals(getString(R.string.folders))) {
            String url = getIntent().getExtras().getString("url");
            items = FolderSongLoader.getSongs(this, url);
        }
        // Created only after items is loaded; once it is non-null, onPlaylistChanged stops
        // returning early and reloads.
        adapter = new PlaylistSongAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setSongs(items);
    }

}
