/*
 * Builds a home screen from three fixed sections, each with its own view type. The first is a
 * horizontal row of the automatic playlists with ids -1, -2 and -3 (favourites, last added and
 * recommended), showing only those that hold songs. The second is an entry that opens the
 * create-playlist dialog, and the third is a grid of the user's playlists from PlaylistRepository.
 * Each nested adapter shows a playlist's name, its song count and the album art of its first song,
 * and a tap opens PlayListActivity. Song lists are loaded on the calling thread each time a
 * section or playlist row is bound.
 */
package lion.com.mymusic.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import lion.com.mymusic.R;
import lion.com.mymusic.activitys.PlayListActivity;
import lion.com.mymusic.loader.FavoriteLoader;
import lion.com.mymusic.loader.PlaylistLoader;
import lion.com.mymusic.model.Playlist;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.provider.PlaylistRepository;
import lion.com.mymusic.ui.dialogs.CreatePlaylistDialog;
import lion.com.mymusic.util.AlbumArtHelper;
import lion.com.mymusic.util.GridSpans;

public class HomeSectionAdapter extends SongAdapter {
    private AppCompatActivity activity;
    public HomeSectionAdapter(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // Always three sections. Adding one means changing this count and the position checks in
        // onCreateViewHolder and onBindViewHolder together.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is the view type, so each section gets its own holder kind and recycling
        // pool. Positions 0 and 2 share a layout but never swap holders.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is only valid because onCreateViewHolder builds holders with the same
        // number-to-holder mapping used here.
        if (position == 0){
            RecyclerHolder recyclerHolder = (RecyclerHolder) holder;
            setupPlaylistRow(recyclerHolder.recyclerView);
        }else if(position == 1){
            PlaylistAddHolder playlistAddHolder = (PlaylistAddHolder) holder;
            // The listener is set again on every bind, which replaces the previous one on the same
            // view.
            playlistAddHolder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreatePlaylistDialog dialog = CreatePlaylistDialog.newInstance();
                    // The string is the fragment manager tag for the dialog.
                    dialog.show(activity.getSupportFragmentManager(), "create_playlist");
                }
            });
        }else if(position == 2){
            RecyclerHolder recyclerHolder = (RecyclerHolder) holder;
            setupPlaylistGrid(recyclerHolder.recyclerView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0){
            return new RecyclerHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.item_recyclerview, parent, false));
        }else if(viewType == 1){
            return new PlaylistAddHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.item_my_playlist, parent, false));
        }else if(viewType == 2){
            return new RecyclerHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.item_recyclerview, parent, false));
        }
        // Not reached, since there are three items and each view type equals its position, 0 to 2.
        return null;
    }

    private class RecyclerHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        public RecyclerHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.recyclerView);
        }
    }

    private class PlaylistAddHolder extends RecyclerView.ViewHolder {
        private TextView addView;
        public PlaylistAddHolder(View view) {
            super(view);
            addView = view.findViewById(R.id.textPlayListAdd);
        }
    }

    /**
     * Adapter for the automatic playlist row. It uses the outer activity for loading songs, images
     * and starting screens.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<Playlist> playlists;
        public PlaylistAdapter(ArrayList<Playlist> playlists) {
            this.playlists = playlists;
        }

        @Override
        public int getItemCount() {
            return playlists != null ? playlists.size():0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;
            final Playlist playlist = playlists.get(position);
            playlistViewHolder.nameView.setText(playlist.name);
            List<Song> songs = null;
            // The id is cut to int to pick the song source. Any id other than -1, -2 or -3 leaves
            // songs null, so the row shows zero songs and album id -1.
            switch ((int) playlist.id){
                case -1:
                    songs = FavoriteLoader.getPlaylistSongs(activity, -1L);
                    break;
                case -2:
                    songs = AlbumArtHelper.getLastAddedSongs(activity);
                    break;
                case -3:
                    songs = AlbumArtHelper.getRecommendedSongs(activity);
                    break;
            }
            int songCount = songs != null ? songs.size() : 0;
            // -1 means no album. It stays -1 when the playlist is empty, and the image request
            // then falls back to the ic_no_album drawable if the art does not load.
            long albumId = -1;
            if (songCount > 0 && songs != null) {
                albumId = songs.get(0).albumId;
            }
            // count_song is a format string filled with the number of songs, for example 12.
            playlistViewHolder.countView.setText(activity.getString(R.string.count_song, songCount));
            // A second Glide request for ic_no_album is attached as the error fallback before
            // into() starts loading the cover.
            RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(activity).load(
                    new AlbumArtHelper(activity).getAlbumArtUri(albumId));
            drawableRequestBuilder.error(Glide.with(activity).load(R.drawable.ic_no_album));
            drawableRequestBuilder.into(playlistViewHolder.coverView);

            // A final copy is needed because the anonymous click listener cannot capture the
            // reassigned albumId.
            final long finalAlbumId = albumId;
            playlistViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // PlayListActivity gets the first song's album id for its artwork, together
                    // with the playlist id and name.
                    Intent intent = new Intent(activity, PlayListActivity.class);
                    intent.putExtra("albumid", finalAlbumId);
                    intent.putExtra("playlistid", playlist.id);
                    intent.putExtra("name", playlist.name);
                    activity.startActivity(intent);
                }
            });

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlaylistViewHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.item_playlist, parent, false));
        }

        private class PlaylistViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView countView;
            private ImageView coverView;
            public PlaylistViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.textName);
                countView = view.findViewById(R.id.textCount);
                coverView = view.findViewById(R.id.imageView);
            }
        }
    }

    /**
     * Adapter for the user's playlist grid. It loads each playlist's songs by its id through
     * FavoriteLoader and draws covers with Picasso instead of Glide.
     */
    private class CustomPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<Playlist> playlists;
        public CustomPlaylistAdapter(ArrayList<Playlist> playlists) {
            this.playlists = playlists;
        }

        @Override
        public int getItemCount() {
            return playlists != null ? playlists.size():0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CustomPlaylistViewHolder playlistViewHolder = (CustomPlaylistViewHolder) holder;
            final Playlist playlist = playlists.get(position);
            playlistViewHolder.nameView.setText(playlist.name);
            // Songs are queried again on every bind; an empty or null result leaves the count at 0
            // and the album id at -1.
            List<Song> songs = FavoriteLoader.getPlaylistSongs(activity, playlist.id);
            long albumId = -1;
            if (songs != null && songs.size() > 0) {
                albumId = songs.get(0).albumId;
            }
            int songCount = songs != null ? songs.size() : 0;
            playlistViewHolder.countView.setText(activity.getString(R.string.count_song, songCount));

            AlbumArtHelper albumArtHelper = new AlbumArtHelper(activity);
            RequestCreator picasso = Picasso.get().load(albumArtHelper.getAlbumArtUri(albumId));
            // error covers a failed art load, and placeholder shows the same drawable while
            // loading, so the cover is never blank.
            picasso.error(R.drawable.ic_no_album);
            picasso.placeholder(R.drawable.ic_no_album);
            picasso.into(playlistViewHolder.coverView);

            // Final copy for capture by the click listener below.
            final long finalAlbumId = albumId;
            playlistViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PlayListActivity.class);
                    intent.putExtra("albumid", finalAlbumId);
                    intent.putExtra("playlistid", playlist.id);
                    intent.putExtra("name", playlist.name);
                    activity.startActivity(intent);
                }
            });

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CustomPlaylistViewHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.item_playlist_custom, parent, false));
        }

        private class CustomPlaylistViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView countView;
            private ImageView coverView;
            public CustomPlaylistViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.textName);
                countView = view.findViewById(R.id.textCount);
                coverView = view.findViewById(R.id.imageView);
            }
        }
    }

    /**
     * Fills the first section. The automatic playlists are filtered here by loading their songs,
     * and PlaylistAdapter loads the same songs again for each row it binds.
     */
    private void setupPlaylistRow(RecyclerView recyclerView) {
        List<Playlist> playlists = PlaylistLoader.getPlaylists(activity);
        ArrayList<Playlist> pl = new ArrayList<>();
        // Only keep the auto playlists that contain songs
        for (Playlist p : playlists) {
            List<Song> s = null;
            // Same id-to-source mapping as PlaylistAdapter. An unknown id leaves s null, so that
            // playlist is dropped from the row.
            switch ((int)p.id) {
                case -1:
                    s = FavoriteLoader.getPlaylistSongs(activity, -1L);
                    break;
                case -2:
                    s = AlbumArtHelper.getLastAddedSongs(activity);
                    break;
                case -3:
                    s = AlbumArtHelper.getRecommendedSongs(activity);
                    break;
            }
            if (s != null && s.size() != 0){
                pl.add(p);
            }

        }
        // Horizontal scrolling, not reversed, so the playlists run left to right in loader order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        // Fixed size lets RecyclerView skip re-measuring itself when the row's contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.VISIBLE);

        PlaylistAdapter playlistAdapter = new PlaylistAdapter(pl);
        recyclerView.setAdapter(playlistAdapter);
    }

    private void setupPlaylistGrid(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        // The number of grid columns comes from GridSpans for this activity.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, GridSpans.getSpanCount(activity)));
        recyclerView.setVisibility(View.VISIBLE);

        // The repository is read each time the section is bound, so a rebind picks up new
        // playlists.
        CustomPlaylistAdapter playlistAdapter = new CustomPlaylistAdapter(PlaylistRepository.getInstance(activity).getPlaylists());
        recyclerView.setAdapter(playlistAdapter);

    }
}
