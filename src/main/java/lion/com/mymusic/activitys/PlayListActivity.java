/*
 * Lists the songs of one playlist chosen by the "playlistid" extra: negative ids select built-in
 * lists, and other ids select a stored playlist. setupViews reads the extras, loads the header art
 * with Glide, fills a SongAdapter2 and gives it the playlist id and title. onPlaylistChanged
 * repeats the load and also switches the art to the first song's album. The options menu offers
 * clearing for every list, and deleting and adding songs for ids of zero or more; these edits
 * broadcast com.lion.music.playlistchanged and close the screen. onResume refreshes the
 * empty-state text and reloads the banner ad.
 */
package lion.com.mymusic.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import lion.com.mymusic.R;
import lion.com.mymusic.adapter.SongAdapter2;
import lion.com.mymusic.ads.BannerAdLoader;
import lion.com.mymusic.loader.FavoriteLoader;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.provider.PlaylistEditor;
import lion.com.mymusic.provider.PlaylistRepository;
import lion.com.mymusic.ui.AlbumImageView;
import lion.com.mymusic.util.AlbumArtHelper;
import lion.com.mymusic.util.EqualizerLauncher;

/**
 * Shows the tracks of a playlist.
 */
public class PlayListActivity extends BaseActivity {

    private List<Song> songs;


    private RecyclerView recyclerView;
    private SongAdapter2 adapter;
    private AlbumImageView albumArt;
    private TextView emptyView;
    private String playlistName;
    private long playlistId;
    /**
     * Starts at -1, is replaced from the "albumid" extra, and is then set to the first song's
     * album on each playlist change.
     */
    private long albumId = -1;
    private FrameLayout adContainer;
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_song_list);
        setupViews();
    }
    private void setupViews(){
        // getExtras() must not be null, because the screen expects both "name" and "playlistid" in
        // the launching intent.
        playlistName = getIntent().getExtras().getString("name");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(playlistName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        albumArt = findViewById(R.id.imageView);
        ViewCompat.setTransitionName(albumArt,
                "album_art");
        albumId = getIntent().getLongExtra("albumid", -1);
        // If the art URI fails to load, Glide shows the ic_no_album drawable through the error
        // request.
        RequestBuilder<Drawable> albumCoverRequest = Glide.with(this).load(new AlbumArtHelper(PlayListActivity.this).getAlbumArtUri(albumId));
        albumCoverRequest.error(Glide.with(PlayListActivity.this).load(R.drawable.ic_no_album));
        albumCoverRequest.into(albumArt);
        emptyView =  findViewById(R.id.textNoSongs);

        recyclerView =  findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(null);
        adapter = new SongAdapter2(PlayListActivity.this);
        recyclerView.setAdapter(adapter);

        playlistId = getIntent().getExtras().getLong("playlistid");
        // Ids -1, -2 and -3 are sentinels. -1 goes to FavoriteLoader.getPlaylistSongs with -1L, -2
        // to AlbumArtHelper.getLastAddedSongs and -3 to getRecommendedSongs, while any other id is
        // passed to FavoriteLoader as a stored playlist id. onPlaylistChanged repeats this same
        // mapping, so the two must change together.
        if (playlistId == -1) {
            songs = FavoriteLoader.getPlaylistSongs(this, -1L);
        } else if (playlistId == -2) {
            songs = AlbumArtHelper.getLastAddedSongs(this);
        } else if (playlistId == -3) {
            songs =AlbumArtHelper.getRecommendedSongs(this);
        }else {
            songs = FavoriteLoader.getPlaylistSongs(this, playlistId);
        }
        // The raw ArrayList cast requires the loaders to return an ArrayList; any other List type
        // would throw ClassCastException here.
        adapter.setSongs((ArrayList)songs);
        adapter.setPlaylist(playlistId, String.valueOf(toolbar.getTitle()));
    }

    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();
        // Returns early if the callback arrives before setupViews has created the adapter.
        if (adapter==null) return;
        if (playlistId == -1) {
            songs = FavoriteLoader.getPlaylistSongs(this, -1L);
        } else if (playlistId == -2) {
            songs = AlbumArtHelper.getLastAddedSongs(this);
        } else if (playlistId == -3) {
            songs =AlbumArtHelper.getRecommendedSongs(this);
        }else {
            songs = FavoriteLoader.getPlaylistSongs(this, playlistId);
        }
        adapter.setSongs((ArrayList)songs);
        // An empty list falls back to album id 0, so the placeholder drawable set by error is shown.
        albumId =songs.size()>0? songs.get(0).albumId:0;
        RequestBuilder<Drawable> albumCoverRequest = Glide.with(this).load(new AlbumArtHelper(PlayListActivity.this).getAlbumArtUri(albumId));
        albumCoverRequest.error(Glide.with(PlayListActivity.this).load(R.drawable.ic_no_album));
        albumCoverRequest.into(albumArt);
        updateEmptyView();
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        // Rebinds every row after the track metadata changes; the song list itself is not
        // reloaded.
        adapter.notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only stored playlists, with an id of 0 or more, get menu_playlist_song; the sentinel
        // lists get the default menu.
        int res = playlistId>=0 ? R.menu.menu_playlist_song : R.menu.menu_playlist_song_default;
        getMenuInflater().inflate(res, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clear:
            // The if/else chain picks the clearing call by sentinel id. The broadcast and finish
            // below run after whichever branch was taken.
            if (playlistId == -1)
                EqualizerLauncher.clearMyList(PlayListActivity.this);
            else if (playlistId == -2)
                EqualizerLauncher.clearLastAdded(PlayListActivity.this);
            else if (playlistId == -3)
                EqualizerLauncher.clearRecommended(PlayListActivity.this);
            else
                PlaylistEditor.getInstance(this).clearPlaylist(
                            playlistId);
                // Tells receivers registered for this action that the playlist contents changed.
                Intent intent = new Intent("com.lion.music.playlistchanged");
                sendBroadcast(intent);
                finish();
                break;
            case R.id.action_delete_playlist:
                PlaylistRepository.getInstance(PlayListActivity.this).deletePlaylist((int) playlistId);
                intent = new Intent("com.lion.music.playlistchanged");
                sendBroadcast(intent);
                finish();
                break;
            case R.id.action_add:
                Intent intent1 = new Intent(getApplicationContext(), PlayListAddSongActivity.class);
                // PlayListAddSongActivity reads these values as its "id" and "name" extras.
                intent1.putExtra("id", playlistId);
                intent1.putExtra("name", playlistName);
                startActivity(intent1);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateEmptyView();
        // A new BannerAdLoader is created for the same container on every resume.
        new BannerAdLoader(this, adContainer);
    }

    private void updateEmptyView() {
        // Reads the adapter's item count, so it only reflects the current list when it runs after
        // setSongs.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
