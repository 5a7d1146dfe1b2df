/*
 * Shows a playlist's songs as rows with title, artist and album art. The row whose file path
 * matches the one MusicPlayer reports is marked, and tapping a row plays the whole list from that
 * row. setSongs must be called before getSongIds or any tap, since both read the list directly;
 * only getItemCount treats a null list as empty. A tap passes the ids from getSongIds and the row
 * position to MusicPlayer, rebinds all rows so the mark moves, and sometimes shows an interstitial
 * from the ActivityHelper loaded in the constructor. The more button opens the song menu through
 * helpers from SongAdapter.
 */
package lion.com.mymusic.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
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
import lion.com.mymusic.ui.AlbumImageView;
import lion.com.mymusic.ui.Visualizer;

public class PlaylistSongAdapter extends SongAdapter {
    private AppCompatActivity activity;
    private ArrayList<Song> songs;
    private ActivityHelper adManager;

    public PlaylistSongAdapter(AppCompatActivity activity) {
        this.activity = activity;
        // The first interstitial is requested up front so one may already be loaded by the first
        // row tap.
        adManager = new ActivityHelper(activity);
        adManager.load();
    }

    /**
     * Builds ids in list order, so index i matches adapter position i, and a position sent with
     * this array to MusicPlayer points at the same song. Three songs with ids 7, 2 and 9 give {7,
     * 2, 9}.
     */
    public long[] getSongIds() {
        long[] ids = new long[songs.size()];

        for (int i = 0; i < songs.size(); i++) {
            ids[i] = songs.get(i).id;
        }

        return ids;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    //Adapter
    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        PlaylistViewHolder songHolder = (PlaylistViewHolder) holder;
        final Song song = songs.get(position);

        songHolder.titleText.setText(song.title);
        songHolder.artistText.setText(song.artistName);

        AlbumArtHelper helper = new AlbumArtHelper(activity);

        Uri uri = helper.getAlbumArtUri(song.albumId);
        // Picasso shows ic_no_album while loading and when the art cannot be loaded; into replaces
        // any earlier request on the same view, so a recycled row does not end up with a stale
        // image.
        RequestCreator creator = Picasso.get().load(uri);
        creator.error(R.drawable.ic_no_album);
        creator.placeholder(R.drawable.ic_no_album);
        creator.into(songHolder.albumArt);

        //Highlight
        if (MusicPlayer.getFilePath() != null && MusicPlayer.getFilePath().equals(song.filePath)) {
            if (MusicPlayer.getFilePath().equals(song.filePath)) {
                songHolder.titleText.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                songHolder.artistText.setTextColor(activity.getResources().getColor(R.color.colorAccent));

                songHolder.visualizer.setVisibility(View.VISIBLE);
            }
        } else {
            songHolder.titleText.setTextColor(Color.WHITE);
            songHolder.artistText.setTextColor(Color.WHITE);

            songHolder.visualizer.setVisibility(View.GONE);
        }

        //Event
        songHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the whole list from the tapped position; notifyDataSetChanged then rebinds
                // every row so the highlight follows the new current song.
                MusicPlayer.playSongs(activity, getSongIds(), position, -1, EqualizerLauncher.PlaySource.NA, false);
                notifyDataSetChanged();

                Random random = new Random();
                // nextInt(5) yields 0 to 4, so an ad is tried on about one tap in five, and only
                // when an interstitial is loaded; load then requests the next one.
                int showAd = random.nextInt(5);
                if (showAd == 0) {
                    if (adManager.getInterstitial() != null) {
                        adManager.getInterstitial().show(activity);
                        adManager.load();
                    }
                }
            }
        });

        songHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPopupMenu(activity, view);
                // Passes the list, its ids and this row's position, the same values the row tap
                // uses.
                showSongMenu(R.menu.menu_list, activity, songs, getSongIds(), position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating with the parent but attachToRoot false gives the row correct layout params
        // while leaving RecyclerView to attach it.
        View view = inflater.inflate(R.layout.item_song, viewGroup, false);

        return new PlaylistViewHolder(view);
    }

    //ViewHolder
    private class PlaylistViewHolder extends RecyclerView.ViewHolder {
        private Visualizer visualizer;
        private TextView titleText;
        private TextView artistText;
        private AlbumImageView albumArt;
        private ImageButton moreButton;

        public PlaylistViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.textTitle);
            artistText = itemView.findViewById(R.id.textArtist);
            albumArt = itemView.findViewById(R.id.imageView);
            moreButton = itemView.findViewById(R.id.btnMore);
            visualizer = itemView.findViewById(R.id.visualizer);
            // The accent colour is set once here because it stays the same for the holder's whole
            // life.
            visualizer.setColor(activity.getResources().getColor(R.color.colorAccent));
        }
    }
}
