/*
 * Lists the songs of one artist or one album, chosen by the "artistid" and "albumid" extras, with
 * the matching cover art in the header. loadSongs picks one adapter and one loader: an artist id
 * other than -1 takes precedence, and otherwise an album id other than -1 is used. Afterwards only
 * the adapter that was created is touched, so the null checks in the callbacks decide which list
 * is refreshed. Playlist changes and resume only update the empty-state text, while metadata
 * changes redraw the rows.
 */
package lion.com.mymusic.activitys;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import lion.com.mymusic.R;
import lion.com.mymusic.adapter.PlaylistSongAdapter;
import lion.com.mymusic.adapter.SongListAdapter2;
import lion.com.mymusic.ads.BannerAdLoader;
import lion.com.mymusic.loader.AlbumSongLoader;
import lion.com.mymusic.loader.ArtistSongLoader;
import lion.com.mymusic.ui.AlbumImageView;
import lion.com.mymusic.util.AlbumArtHelper;

/**
 * Shows the tracks of an artist or an album.
 */
public class SongListActivity extends BaseActivity {

    private SongListAdapter2 artistAdapter;
    private RecyclerView recyclerView;
    private PlaylistSongAdapter albumAdapter;
    private FrameLayout adContainer;
    /**
     * -1 means the extra was absent, and loadSongs treats it as not selected.
     */
    private long artistId = -1, albumId = -1;
    private AlbumImageView albumArt;
    private TextView emptyView;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_song_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getExtras().getString("artistOrAlbum"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        albumArt = findViewById(R.id.imageView);
        ViewCompat.setTransitionName(albumArt,
                "album_art");
        albumId = getIntent().getLongExtra("albumid", -1);
        artistId = getIntent().getLongExtra("artistid", -1);

        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);

        recyclerView =  findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        // loadSongs does not use emptyView, so looking the view up afterwards is enough for the
        // later callbacks.
        loadSongs();

        emptyView =  findViewById(R.id.textNoSongs);
    }

    private void loadSongs() {

        // If both ids are -1, no adapter is set and no header image is loaded, and the callbacks
        // then skip every adapter step.
        if (artistId != -1) {
            artistAdapter = new SongListAdapter2(SongListActivity.this, artistId);
            recyclerView.setAdapter(artistAdapter);
            artistAdapter.setSongs(
                    ArtistSongLoader.getSongsForArtist(
                            this, artistId));
            // For an artist, the header shows the art of the album id that
            // AlbumArtHelper.getAlbumIdForArtist returns for that artist.
            RequestBuilder<Drawable> albumCoverRequest = Glide.with(this).load(new AlbumArtHelper(SongListActivity.this).getAlbumArtUri(
                    AlbumArtHelper.getAlbumIdForArtist(this, artistId)));
            // If that art cannot be loaded, Glide falls back to the ic_no_album drawable.
            albumCoverRequest.error(Glide.with(SongListActivity.this).load(R.drawable.ic_no_album));
            albumCoverRequest.into(albumArt);
        } else if (albumId != -1) {
            albumAdapter = new PlaylistSongAdapter(SongListActivity.this);
            recyclerView.setAdapter(albumAdapter);
            albumAdapter.setSongs(
                    AlbumSongLoader.getSongsForAlbum(this, albumId));
            RequestBuilder<Drawable> albumCoverRequest = Glide.with(SongListActivity.this).load(new AlbumArtHelper(SongListActivity.this).getAlbumArtUri(albumId));
            albumCoverRequest.error(Glide.with(SongListActivity.this).load(R.drawable.ic_no_album));
            albumCoverRequest.into(albumArt);
        }
    }

    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();
        // Only the empty-state text is refreshed here; the songs themselves are not reloaded on a
        // playlist change.
        if (artistAdapter!=null)
            updateEmptyView(artistAdapter);
        if ( albumAdapter!=null)
            updateEmptyView( albumAdapter);
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        if (artistAdapter!=null)
            artistAdapter.notifyDataSetChanged();
        if (albumAdapter!=null)
            albumAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (artistAdapter!=null)
        updateEmptyView(artistAdapter);
        if ( albumAdapter!=null)
        updateEmptyView( albumAdapter);
        // A new BannerAdLoader is created for the container on every resume.
        new BannerAdLoader(this, adContainer);
    }

    private void updateEmptyView(RecyclerView.Adapter adapter) {
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
