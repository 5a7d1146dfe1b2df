/*
 * Lists songs with a single unhide action and a tap-to-play row. Unhiding removes the song from
 * HiddenSongStore, broadcasts the playlist-changed action, drops the row and reports the new size.
 * OnCountChangedListener is called after every setSongs and every unhide, so the owner can show
 * how many songs remain.
 */
package lion.com.mymusic.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import lion.com.mymusic.MusicPlayer;
import lion.com.mymusic.R;
import lion.com.mymusic.data.HiddenSongStore;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.ui.AlbumImageView;
import lion.com.mymusic.ui.Visualizer;
import lion.com.mymusic.util.AlbumArtHelper;
import lion.com.mymusic.util.EqualizerLauncher;

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Song> songs;
    private Context context;
    private OnCountChangedListener countListener;
    public SongListAdapter(Context context, OnCountChangedListener countChangedListener) {
        // The adapter owns this list from the start, so getItemCount never sees null.
        songs = new ArrayList<>();
        this.context = context;
        this.countListener = countChangedListener;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Song song = songs.get(position);
        SongViewHolder songViewHolder = (SongViewHolder) holder;
        songViewHolder.titleView.setText(song.title);
        songViewHolder.artistView.setText(song.artistName);

        AlbumArtHelper albumArtHelper = new AlbumArtHelper(context);
        // The art comes from the song's album id. The same ic_no_album drawable shows while
        // loading and when loading fails.
        RequestCreator picasso = Picasso.get().load(albumArtHelper.getAlbumArtUri(song.albumId));
        picasso.placeholder(R.drawable.ic_no_album);
        picasso.error(R.drawable.ic_no_album);
        picasso.into(songViewHolder.albumImageView);

        // The overflow icon is tinted black on every bind.
        songViewHolder.moreButton.setImageTintList(ColorStateList.valueOf(Color.BLACK));
        songViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(context, v);
                menu.inflate(R.menu.menu_hide);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.action_unhide:
                                HiddenSongStore hiddenSongTable = new HiddenSongStore(context);
                                // The song id is cut to int for the hidden-song store.
                                hiddenSongTable.unhideSong((int) song.id);

                                final String CHANGE_MUSIC = "com.lion.music.playlistchanged";
                                Intent intent = new Intent(CHANGE_MUSIC);
                                context.sendBroadcast(intent);

                                // The song is removed from the adapter's own list and all rows are
                                // redrawn before the new size is reported.
                                songs.remove(song);
                                notifyDataSetChanged();
                                countListener.onCountChanged(songs.size());

                                break;
                        }
                        return false;
                    }
                });
                menu.show();
            }
        });


        songViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the tapped song goes to the player, so the start index is 0 in a one-slot
                // array.
                long[] ids = new long[1];
                ids[0] = song.id;
                MusicPlayer.playSongs(context, ids, 0, -1, EqualizerLauncher.PlaySource.NA, false);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the stored one.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song, parent, false);
        return new SongViewHolder(v);
    }

    public void setSongs(ArrayList<Song> hiddenSongs){
        // Clearing and then copying keeps the adapter's own list, so later changes to the caller's
        // list do not show here.
        songs.clear();
        songs.addAll(hiddenSongs);
        notifyDataSetChanged();
        countListener.onCountChanged(songs.size());
    }

    private class SongViewHolder extends RecyclerView.ViewHolder {
        private AlbumImageView albumImageView;
        private TextView titleView;
        private TextView artistView;
        private ImageButton moreButton;
        private Visualizer visualizer;

        public SongViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.textTitle);
            artistView = view.findViewById(R.id.textArtist);
            albumImageView = view.findViewById(R.id.imageView);
            moreButton = view.findViewById(R.id.btnMore);

            // Title and artist are set to dark gray once, when each holder is created.
            titleView.setTextColor(Color.DKGRAY);
            artistView.setTextColor(Color.DKGRAY);
            visualizer = view.findViewById(R.id.visualizer);
            // The visualizer in the row layout is always hidden in this list.
            visualizer.setVisibility(View.GONE);
        }
    }

    /**
     * Told the current number of songs after setSongs and after each unhide.
     */
    public interface OnCountChangedListener{
        void onCountChanged(int size);
    }
}
