/*
 * Shows the play queue as a RecyclerView list and edits the list it is given. setQueue hands in
 * that list and must come before any other access: addSong, getSong, removeSong and getSongIds
 * read it with no null check, and only getItemCount treats null as empty. A row tap restarts
 * playback over the whole queue from the tapped index and sometimes shows the helper's
 * interstitial. The more button defers to QueueMoreClickListener, which reads this adapter's
 * context, queue and position directly.
 */
package lion.com.mymusic.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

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
import lion.com.mymusic.ui.Visualizer;

public class QueueAdapter extends SongAdapter {
    /**
     * Package-private, like queue, so QueueMoreClickListener and QueueMenuItemClickListener can
     * read these fields directly.
     */
    AppCompatActivity context;
    ArrayList<Song> queue;
    private ActivityHelper helper;

    public QueueAdapter(AppCompatActivity context) {
        this.context = context;
        helper = new ActivityHelper(context);
        helper.load();
    }

    /**
     * Neither addSong nor removeSong notifies the adapter, so callers must call
     * notifyDataSetChanged themselves, as QueueMenuItemClickListener does.
     */
    public void addSong(int index, Song song) {
        queue.add(index, song);
    }

    public Song getSong(int index) {
        return queue.get(index);
    }

    /**
     * Ids come out in queue order, so an adapter position is also an index into this array, which
     * playSongs relies on.
     */
    public long[] getSongIds() {
        long[] ret = new long[queue.size()];
        for (int i = 0; i < queue.size(); i++) {
            ret[i] = queue.get(i).id;
        }
        return ret;
    }

    public void removeSong(int index) {
        queue.remove(index);
    }

    public void setQueue(ArrayList<Song> q) {
        // Keeps the caller's list itself, so later edits through addSong or removeSong change that
        // same list.
        queue = q;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_queue, parent, false);
        return new QueueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        QueueViewHolder qViewHolder = (QueueViewHolder) holder;
        Song song = queue.get(position);
        qViewHolder.titleView.setText(song.title);
        qViewHolder.artistView.setText(song.artistName);


        AlbumArtHelper albumArtHelper = new AlbumArtHelper(context);
        RequestCreator po = Picasso.get()
                .load(albumArtHelper.getAlbumArtUri(song.albumId));
        po.error(R.drawable.ic_no_album);
        po.placeholder(R.drawable.ic_no_album);
        po.into(qViewHolder.albumArtView);

        // Both the id and the index must match, so a song queued twice is highlighted only at the
        // current index: with queue A, B, A and current index 2, only position 2 lights up.
        if (MusicPlayer.getCurrentSongId() == song.id &&
                MusicPlayer.getCurrentIndex() == position) {
            qViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            qViewHolder.artistView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            qViewHolder.visualizer.setVisibility(View.VISIBLE);
        } else {
            // The colours are reset explicitly because a recycled holder may still carry the
            // highlight from another row.
            qViewHolder.titleView.setTextColor(Color.WHITE);
            qViewHolder.artistView.setTextColor(Color.WHITE);
            qViewHolder.visualizer.setVisibility(View.GONE);
        }

        qViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time, so it stays correct only while the
                // queue is rebound after each edit.
                MusicPlayer.playSongs(context, getSongIds(), position, -1L, EqualizerLauncher.PlaySource.NA, false);
                Random ran = new Random();
                // nextInt(5) returns 0 to 4, so the interstitial is tried on about one tap in
                // five, and load then fetches the next one after it is shown.
                final int showAd = ran.nextInt(5);
                if (showAd == 0) {
                    if (helper.getInterstitial() != null) {
                        helper.getInterstitial().show(context);
                        helper.load();
                    }
                }
            }
        });
        qViewHolder.moreButton.setOnClickListener(new QueueMoreClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return queue != null ? queue.size() : 0;
    }

    private class QueueViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView artistView;
        private ImageView albumArtView;
        private ImageButton moreButton;
        private Visualizer visualizer;
        public QueueViewHolder(View item) {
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
