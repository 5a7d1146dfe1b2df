/*
 * Shows songs as rows with title, artist and album art. The row whose file path matches
 * MusicPlayer's current file is marked, and tapping a row plays the whole list from that row.
 * setSongs must be called before getSongIds or any tap, while getItemCount treats a null list as
 * empty. A tap sends the ids from getSongIds and the row position to MusicPlayer and, on some
 * taps, shows an interstitial from the ActivityHelper loaded in the constructor. The more button
 * opens the song menu through helpers from SongAdapter.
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

public class SongAdapter3 extends SongAdapter {
    private AppCompatActivity activity;
    private ArrayList<Song> songs;
    private ActivityHelper adManager;

    public SongAdapter3(AppCompatActivity activity) {
        this.activity = activity;
        adManager = new ActivityHelper(activity);
        // Requesting the interstitial at construction lets one be ready by the first tap.
        adManager.load();
    }

    /**
     * Ids follow list order, so adapter position i and array index i name the same song; songs
     * with ids 4 and 11 give {4, 11}.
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
        final SongViewHolder songHolder = (SongViewHolder) holder;
        final Song song = songs.get(position);

        songHolder.titleText.setText(song.title);
        songHolder.artistText.setText(song.artistName);

        AlbumArtHelper helper = new AlbumArtHelper(activity);

        Uri uri = helper.getAlbumArtUri(song.albumId);
        // Picasso shows ic_no_album while loading and on failure; into replaces any earlier
        // request on this view, so a recycled row gets no stale image.
        RequestCreator creator = Picasso.get().load(uri);
        creator.placeholder(R.drawable.ic_no_album);
        creator.error(R.drawable.ic_no_album);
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
                // The whole list's ids go with the tapped position, so MusicPlayer starts at this
                // row within the full list.
                MusicPlayer.playSongs(activity, getSongIds(), position, -1, EqualizerLauncher.PlaySource.NA, false);

                Random random = new Random();
                // nextInt(10) yields 0 to 9, so an ad is tried on about one tap in ten, only if an
                // interstitial is loaded, and load then requests the next.
                int showAd = random.nextInt(10);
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
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = inflater.inflate(R.layout.item_song, viewGroup, false);

        return new SongViewHolder(view);
    }

    //ViewHolder
    private class SongViewHolder extends RecyclerView.ViewHolder {
        private Visualizer visualizer;
        private TextView titleText;
        private TextView artistText;
        private AlbumImageView albumArt;
        private ImageButton moreButton;

        public SongViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.textTitle);
            artistText = itemView.findViewById(R.id.textArtist);
            albumArt = itemView.findViewById(R.id.imageView);
            moreButton = itemView.findViewById(R.id.btnMore);
            visualizer = itemView.findViewById(R.id.visualizer);
            // Set once because the accent colour is the same for the holder's whole life.
            visualizer.setColor(activity.getResources().getColor(R.color.colorAccent));
        }
    }
}
