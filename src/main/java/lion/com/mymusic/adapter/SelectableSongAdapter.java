/*
 * Lists songs with a checkbox each so the user can pick several, keeping the choice in each Song's
 * selected flag rather than in the adapter. Tapping a row or toggling its checkbox updates that
 * flag, then scans the whole list to rebuild the selected songs. It reports them to the
 * SelectionListener, together with whether any and whether all are selected. selectAll sets every
 * flag at once and rebinds the rows without notifying the listener. setSongs and
 * setSelectionListener must both be called before any interaction, since the handlers use the list
 * and listener without null checks.
 */
package lion.com.mymusic.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import lion.com.mymusic.R;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.util.AlbumArtHelper;
import lion.com.mymusic.ui.AlbumImageView;

public class SelectableSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AppCompatActivity activity;
    private ArrayList<Song> songs;
    private SelectionListener listener;

    public SelectableSongAdapter(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    @Override
    public int getItemViewType(final int position) {
        // Returns the position itself, so each row has its own view type and RecyclerView only
        // hands a holder back to the row at the same position; with four rows the types are 0, 1,
        // 2 and 3.
        if (position == 0) return 0;
        else return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        SelectableViewHolder songHolder = (SelectableViewHolder) holder;
        final Song song = songs.get(position);

        songHolder.titleText.setText(song.title);
        songHolder.artistText.setText(song.artistName);

        AlbumArtHelper helper = new AlbumArtHelper(activity);

        Uri uri = helper.getAlbumArtUri(song.albumId);
        // Picasso shows ic_no_album while the art loads and if it fails, and into replaces any
        // earlier request on this view.
        RequestCreator creator = Picasso.get().load(uri);
        creator.placeholder(R.drawable.ic_no_album);
        creator.error(R.drawable.ic_no_album);
        creator.into(songHolder.albumArt);

        // Text is always black here, since no row is marked as playing in this list.
        songHolder.titleText.setTextColor(Color.BLACK);
        songHolder.artistText.setTextColor(Color.BLACK);

        // The checkbox mirrors the song's flag, so a rebind after a tap or after selectAll shows
        // the current state.
        songHolder.checkBox.setChecked(song.isSelected());

        //Event
        songHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag; notifyItemChanged then rebinds this row so its checkbox shows
                // the new state.
                if (song.isSelected()) {
                    song.setSelected(false);
                } else {
                    song.setSelected(true);
                }

                notifyItemChanged(position);

                ArrayList<Song> selected = new ArrayList<>();
                // selectedAll starts true and is cleared by the first unselected song; hasSelected
                // starts false and is set by the first selected one. With three songs of which two
                // are selected, the listener gets a two-song list, hasSelected true and
                // selectedAll false.
                boolean selectedAll = true;
                boolean hasSelected = false;

                for (int i = 0; i < songs.size(); i++) {
                    Song test = songs.get(i);

                    if (!test.isSelected()) {
                        selectedAll = false;
                    } else {
                        selected.add(test);
                        hasSelected = true;
                    }
                }

                // onSelectionChanged is called before onAllSelectedChanged, in both handlers.
                listener.onSelectionChanged(selected, hasSelected);
                listener.onAllSelectedChanged(selectedAll);
            }
        });

        // Repeats the row-tap scan for a direct checkbox change, so the listener sees the same
        // results whichever control the user touches.
        songHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The flag takes the checkbox state directly, so setting the box to the value
                // already stored leaves the flag unchanged.
                song.setSelected(checked);

                ArrayList<Song> selected = new ArrayList<>();
                boolean selectedAll = true;
                boolean hasSelected = false;

                for (int i = 0; i < songs.size(); i++) {
                    Song test = songs.get(i);

                    if (!test.isSelected()) {
                        selectedAll = false;
                    } else {
                        selected.add(test);
                        hasSelected = true;
                    }
                }

                listener.onSelectionChanged(selected, hasSelected);
                listener.onAllSelectedChanged(selectedAll);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflates with the parent for layout params but lets RecyclerView attach the row.
        View view = inflater.inflate(R.layout.item_song_add, viewGroup, false);

        return new SelectableViewHolder(view);
    }

    /**
     * Sets every song to the same flag and rebinds all rows. The listener is not called here, so a
     * caller that tracks the selection updates it itself.
     */
    public void selectAll(boolean selectAll) {
        for (int i = 0; i < songs.size(); i++) {
            songs.get(i).setSelected(selectAll);
        }

        notifyDataSetChanged();
    }

    //ViewHolder
    private class SelectableViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView artistText;
        private AlbumImageView albumArt;
        private CheckBox checkBox;

        public SelectableViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.textTitle);
            artistText = itemView.findViewById(R.id.textArtist);
            albumArt = itemView.findViewById(R.id.imageView);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    public interface SelectionListener {
        void onAllSelectedChanged(boolean selectedAll);

        void onSelectionChanged(ArrayList<Song> songs, boolean hasSelected);
    }

    /**
     * Replaces the list reference and rebinds all rows; flags already set on the songs are kept
     * and shown.
     */
    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }
}
