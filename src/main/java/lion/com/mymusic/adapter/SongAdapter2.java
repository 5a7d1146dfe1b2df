/*
 * Lists a given song list. A row tap plays the whole list from the tapped song and now and then
 * shows the helper's interstitial. The overflow menu adds a remove entry on top of the shared song
 * menu, and setPlaylist decides where that entry removes from: playlist id -1 goes to
 * FavoriteManager, other non-negative ids to PlaylistEditor. Rows highlight the song whose file
 * path matches the player's.
 */
package lion.com.mymusic.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Random;

import lion.com.mymusic.MusicPlayer;
import lion.com.mymusic.R;
import lion.com.mymusic.ads.ActivityHelper;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.util.AlbumArtHelper;
import lion.com.mymusic.util.EqualizerLauncher;
import lion.com.mymusic.provider.FavoriteManager;
import lion.com.mymusic.provider.PlaylistEditor;
import lion.com.mymusic.ui.Visualizer;

public class SongAdapter2 extends SongAdapter {
    private AppCompatActivity context;
    private ArrayList<Song> songs;
    /**
     * Defaults to 0 until setPlaylist runs, so the remove entry still appears and targets playlist
     * 0 unless it is set.
     */
    private long playlistId;
    private String playlistName;
    private ActivityHelper helper;

    public SongAdapter2(AppCompatActivity context) {
        this.context = context;
        helper = new ActivityHelper(context);
        helper.load();
    }

    /**
     * Same order as songs, so a row position indexes straight into this array for playSongs.
     */
    public long[] getSongIds() {
        long[] ret = new long[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            ret[i] = songs.get(i).id;
        }
        return ret;
    }

    public void setSongs(ArrayList<Song> s) {
        // Keeps the caller's list itself and redraws. A null list is allowed and shows no rows.
        songs = s;
        notifyDataSetChanged();
    }

    public void setPlaylist(long id, String name) {
        // Does not redraw, because these values are read only when a more button is tapped.
        playlistName = name;
        playlistId = id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_song, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SongViewHolder songViewHolder = (SongViewHolder) holder;
        // Declared final so the click listeners below can capture it.
        final Song song = songs.get(position);
        songViewHolder.titleView.setText(song.title);
        songViewHolder.artistView.setText(song.artistName);

        AlbumArtHelper albumArtHelper = new AlbumArtHelper(context);

        RequestCreator po = Picasso.get()
                .load(albumArtHelper.getAlbumArtUri(song.albumId));
        po.error(R.drawable.ic_no_album);
        po.placeholder(R.drawable.ic_no_album);
        po.into(songViewHolder.albumArtView);

        // getFilePath is checked for null first, so equals is never called on a null path. A
        // non-matching row gets the default colours back, because holders are recycled.
        if (MusicPlayer.getFilePath() != null && MusicPlayer.getFilePath().equals(song.filePath)) {
            if (MusicPlayer.getFilePath().equals(song.filePath)) {
                songViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                songViewHolder.artistView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                songViewHolder.visualizer.setVisibility(View.VISIBLE);
            }
        } else {
            songViewHolder.titleView.setTextColor(Color.WHITE);
            songViewHolder.artistView.setTextColor(Color.WHITE);
            songViewHolder.visualizer.setVisibility(View.GONE);
        }

        songViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the full list starting at this row's bind-time position, then rebinds so
                // the highlight moves.
                MusicPlayer.playSongs(context, getSongIds(), position, -1L, EqualizerLauncher.PlaySource.NA, false);
                notifyDataSetChanged();

                // One play in five shows the helper's loaded item and loads the next one
                Random ran = new Random();
                final int showAd = ran.nextInt(5);
                if (showAd == 0) {
                    if (helper.getInterstitial() != null) {
                        helper.getInterstitial().show(context);
                        helper.load();
                    }
                }
            }
        });

        songViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onClick(View v) {
                PopupMenu popup = createPopupMenu(context, v);
                // Negative ids other than -1, such as -2, add no remove entry, while -1 and any id
                // from 0 up do.
                if (playlistId >= 0 || playlistId == -1) {
                    // playlistName fills the format argument of the remove_playlist string.
                    popup.getMenu()
                            .add(100, 1, 0, context.getString(R.string.remove_playlist, playlistName))
                            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case 1:
                                            // Only the store changes here. songs is not edited,
                                            // and the sticky broadcast announces the change.
                                            if (playlistId != -1)
                                                PlaylistEditor.getInstance(context)
                                                        .removeSong(playlistId, song.id);
                                            else FavoriteManager.getInstance(context).removeFavorite(song.id);
                                            Intent playlistIntent = new Intent("com.lion.music.playlistchanged");
                                            context.sendStickyBroadcast(playlistIntent);
                                    }
                                    return false;
                                }
                            });
                }
                // The extra entry is added to the popup from createPopupMenu before showSongMenu
                // is called with the favourite-list menu for this position.
                showSongMenu(R.menu.menu_favorite_list, context, songs, getSongIds(), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    private class SongViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView artistView;
        private ImageView albumArtView;
        private ImageButton moreButton;
        private Visualizer visualizer;

        public SongViewHolder(View item) {
            super(item);
            titleView = (TextView) item.findViewById(R.id.textTitle);
            artistView = (TextView) item.findViewById(R.id.textArtist);
            albumArtView = (ImageView) item.findViewById(R.id.imageView);
            moreButton = (ImageButton) item.findViewById(R.id.btnMore);
            visualizer = (Visualizer) item.findViewById(R.id.visualizer);
            visualizer.setColor(context.getResources().getColor(R.color.colorAccent));

        }
    }
}
