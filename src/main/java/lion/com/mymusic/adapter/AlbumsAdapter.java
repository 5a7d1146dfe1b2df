/*
 * Binds a list of Album objects to rows in one of two looks chosen by setAlbumMode. With the mode
 * on the rows use item_album; with it off they use item_song, with the more button and visualizer
 * hidden. Each row shows the title, the artist and cover art looked up by album id, loaded by
 * Glide in album mode and by Picasso otherwise. A tap opens SongListActivity for that album with a
 * shared-element transition on the cover, and setItems and setAlbumMode both rebind the whole
 * list.
 */
package lion.com.mymusic.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import lion.com.mymusic.R;
import lion.com.mymusic.activitys.SongListActivity;
import lion.com.mymusic.model.Album;
import lion.com.mymusic.util.AlbumArtHelper;
import lion.com.mymusic.ui.AlbumImageView;
import lion.com.mymusic.ui.Visualizer;

public class AlbumsAdapter extends SongAdapter {
    private Activity context;
    private ArrayList<Album> items;
    /**
     * False by default, so rows use the item_song look until setAlbumMode(true) is called.
     */
    private boolean albumMode;


    public AlbumsAdapter(Activity context) {
        this.context = context;
    }


    /**
     * The list is kept as given, not copied; passing null shows no rows.
     */
    public void setItems(ArrayList<Album> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both branches bind the same fields and the same click handler. They differ in the
        // loader: Picasso shows ic_no_album while loading and on error, while Glide shows it only
        // on error.
        if (!albumMode) {
            //set album details
            final Album album = items.get(position);
            AlbumArtHelper albumArtHelper = new AlbumArtHelper(context);

            AlbumItemHolder albumHolder = (AlbumItemHolder) holder;
            albumHolder.artistView.setText(album.artistName);
            albumHolder.titleView.setText(album.title);

            // load cover
            int resource = R.drawable.ic_no_album;
            RequestCreator r = Picasso.get().load(albumArtHelper.getAlbumArtUri(album.id));
            r.error(resource);
            r.placeholder(resource);
            r.into(albumHolder.coverView);

            //album click
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent songList = new Intent(context, SongListActivity.class);
                    // The album id goes under albumid and the title under artistOrAlbum; CLEAR_TOP
                    // clears any activities above an existing SongListActivity in the task.
                    songList.putExtra("albumid", album.id);
                    songList.putExtra("artistOrAlbum", album.title);
                    songList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The cover is the shared element, under the transition name album_art.
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(context, albumHolder.coverView, "album_art");
                    context.startActivity(songList, options.toBundle());
                }
            });


        } else {

            final Album album = items.get(position);
            AlbumArtHelper albumArtHelper = new AlbumArtHelper(context);
            //get views
            AlbumsAdapter.AlbumItemHolder albumHolder = (AlbumsAdapter.AlbumItemHolder) holder;
            //set album details
            albumHolder.artistView.setText(album.artistName);
            albumHolder.titleView.setText(album.title);


            int resource = R.drawable.ic_no_album;
            //load image
            RequestBuilder<Drawable> builder = Glide.with(context)
                    .load(albumArtHelper.getAlbumArtUri(album.id));
            builder.error(Glide.with(context).load(resource));
            builder.into(albumHolder.coverView);

            //setOnclick
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent songList = new Intent(context, SongListActivity.class);
                    songList.putExtra("albumid", album.id);
                    songList.putExtra("artistOrAlbum", album.title);
                    songList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(context, albumHolder.coverView, "album_art");
                    context.startActivity(songList, options.toBundle());
                }
            });
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout follows the mode at the time the holder is created, and both looks use the
        // same holder class.
        if (albumMode) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
            return new AlbumItemHolder(view);

        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_song, parent, false);
            return new AlbumItemHolder(view);
        }
    }

    public void setAlbumMode(boolean albumMode) {
        this.albumMode = albumMode;
        notifyDataSetChanged();
    }


    /**
     * Finds the same three views in either layout. btnMore and visualizer are looked up and hidden
     * only when albumMode is off at construction, which is when item_song rows are made.
     */
    private class AlbumItemHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView artistView;
        private AlbumImageView coverView;
        private ImageButton moreButton;
        private Visualizer visualizer;

        public AlbumItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.textTitle);
            artistView = itemView.findViewById(R.id.textArtist);
            coverView = itemView.findViewById(R.id.imageView);

            if (!albumMode) {
                moreButton = itemView.findViewById(R.id.btnMore);
                moreButton.setVisibility(View.GONE);

                visualizer = itemView.findViewById(R.id.visualizer);
                visualizer.setVisibility(View.GONE);
            }
        }


    }
}
