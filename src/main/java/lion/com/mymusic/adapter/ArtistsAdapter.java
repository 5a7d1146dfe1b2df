/*
 * Binds a list of Artist objects in one of two looks set by setArtistMode: item_artist rows with a
 * count line, or item_song rows showing only the name, with the more button and visualizer hidden.
 * The picture is the art of an album id that AlbumArtHelper finds for the artist, loaded by
 * Picasso with ic_no_album as placeholder and error image. A tap opens SongListActivity for the
 * artist with a shared-element transition on the cover.
 */
package lion.com.mymusic.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import lion.com.mymusic.R;
import lion.com.mymusic.activitys.SongListActivity;
import lion.com.mymusic.model.Artist;
import lion.com.mymusic.util.AlbumArtHelper;
import lion.com.mymusic.ui.Visualizer;

public class ArtistsAdapter extends SongAdapter {
    private Activity context;
    private ArrayList<Artist> items;
    /**
     * False by default, giving item_song rows until setArtistMode(true) is called.
     */
    private boolean artistMode;

    public ArtistsAdapter(Activity context) {
        this.context = context;
    }


    public void setItems(ArrayList<Artist> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // In this look only the title is set; the artist text view keeps whatever the item_song
        // layout holds.
        if (!artistMode) {

            //set  details
            final Artist artist = items.get(position);
            AlbumArtHelper albumArtHelper = new AlbumArtHelper(context);
            // Maps the artist id to an album id and then to an art uri; this lookup runs again on
            // every bind.
            Uri uri = albumArtHelper.getAlbumArtUri(AlbumArtHelper.getAlbumIdForArtist(context, artist.id));


            ArtistItemHolder artistHolder = (ArtistItemHolder) holder;
            artistHolder.titleView.setText(artist.name);

            // load cover
            int resource = R.drawable.ic_no_album;
            RequestCreator r = Picasso.get().load(uri);
            r.error(resource);
            r.placeholder(resource);
            r.into(artistHolder.coverView);

            //artist click
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent songList = new Intent(context, SongListActivity.class);
                    // The id goes under artistid rather than albumid, and the name under
                    // artistOrAlbum; CLEAR_TOP clears any activities above an existing
                    // SongListActivity in the task.
                    songList.putExtra("artistid", artist.id);
                    songList.putExtra("artistOrAlbum", artist.name);
                    songList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(context, artistHolder.coverView, "album_art");
                    context.startActivity(songList, options.toBundle());
                }
            });


        } else {

            final Artist artist = items.get(position);
            AlbumArtHelper albumArtHelper = new AlbumArtHelper(context);
            Picasso instance = Picasso.get();
            //get views
            ArtistItemHolder artistHolder = (ArtistItemHolder) holder;
            //set artist details
            artistHolder.titleView.setText(artist.name);
            // With an albumCount of 3 and a songCount of 12 this reads 3, the albums string, a
            // bar, 12 and then the songs string.
            artistHolder.artistView.setText(artist.albumCount + " " + context.getString(R.string.albums) + " | " + artist.songCount + " " + context.getString(R.string.songs));
            Uri uri;
            int resource = R.drawable.ic_no_album;
            uri = albumArtHelper.getAlbumArtUri(AlbumArtHelper.getAlbumIdForArtist(context, artist.id));
            RequestCreator r = instance.load(uri);
            r.error(resource);
            r.placeholder(resource);
            r.into(artistHolder.coverView);


            //setOnclick
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent songList = new Intent(context, SongListActivity.class);
                    songList.putExtra("artistid", artist.id);
                    songList.putExtra("artistOrAlbum", artist.name);
                    songList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(context, artistHolder.coverView, "album_art");
                    context.startActivity(songList, options.toBundle());
                }
            });
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The mode is read when the holder is made, so both the layout and what the holder hides
        // match the mode at that time.
        if (artistMode) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_artist, parent, false);
            return new ArtistItemHolder(view);

        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_song, parent, false);
            return new ArtistItemHolder(view);
        }
    }

    public void setArtistMode(boolean artistMode) {
        this.artistMode = artistMode;
        notifyDataSetChanged();
    }


    /**
     * Holds the cover, title and second-line views; btnMore and visualizer are looked up and
     * hidden only for item_song rows.
     */
    private class ArtistItemHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView artistView;
        private ImageView coverView;
        private ImageButton moreButton;
        private Visualizer visualizer;

        public ArtistItemHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.imageView);
            titleView = itemView.findViewById(R.id.textTitle);
            artistView = itemView.findViewById(R.id.textArtist);
            if (!artistMode) {
                moreButton = itemView.findViewById(R.id.btnMore);
                moreButton.setVisibility(View.GONE);
                visualizer = itemView.findViewById(R.id.visualizer);
                visualizer.setVisibility(View.GONE);
            }
        }
    }
}
