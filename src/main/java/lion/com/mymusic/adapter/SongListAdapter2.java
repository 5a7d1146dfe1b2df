/*
 * Shows one artist's songs below a header row at adapter position 0, which scrolls horizontally
 * through the albums related to that artist. Position 0 binds a HeaderHolder and gives its nested
 * RecyclerView a fresh AlbumRowAdapter, which queries the albums when it is built; every later
 * position p maps to songs[p-1]. Tapping a song plays the whole list from that index through
 * MusicPlayer and rebinds the rows to move the now-playing highlight. The tap may also show an
 * interstitial from the ActivityHelper loaded in the constructor, and album cards open
 * SongListActivity for that album.
 */
package lion.com.mymusic.adapter;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Random;

import lion.com.mymusic.MusicPlayer;
import lion.com.mymusic.R;
import lion.com.mymusic.activitys.SongListActivity;
import lion.com.mymusic.ads.ActivityHelper;
import lion.com.mymusic.loader.AlbumQuery;
import lion.com.mymusic.model.Album;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.util.AlbumArtHelper;
import lion.com.mymusic.util.EqualizerLauncher;
import lion.com.mymusic.ui.AlbumImageView;
import lion.com.mymusic.ui.Visualizer;

/**
 * Songs of one artist, with a header row of the artist's albums at adapter position 0.
 */
public class SongListAdapter2 extends SongAdapter {
    /**
     * Null until setSongs is called; getSongIds and the song rows index into it.
     */
    private ArrayList<Song> songs;
    private AppCompatActivity context;
    /**
     * Passed to AlbumQuery.getRelatedAlbums to fill the header row.
     */
    private long artistId;
    private ActivityHelper adManager;

    public SongListAdapter2(AppCompatActivity context, long artistId) {
        this.context = context;
        this.artistId = artistId;
        // load is started once here, so getInterstitial may already have one by the first song
        // tap; the tap handler checks it for null.
        adManager=new ActivityHelper(context);
        adManager.load();

    }

    /**
     * Called on each bind of position 0, so each time the header gets a new adapter and the
     * related albums are queried again.
     */
    private void setupHeader(RecyclerView recyclerView) {

        // Create linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        // Fixed size tells the nested list that changes to its adapter content do not change its
        // own size.
        recyclerView.setHasFixedSize(true);

        // Set layout manager
        recyclerView.setLayoutManager(linearLayoutManager);

        AlbumRowAdapter albumRowAdapter = new AlbumRowAdapter();
        recyclerView.setAdapter(albumRowAdapter);
    }



    /**
     * Returns the ids in list order, so index p here is the song shown in row p+1. songs must be
     * non-null, or size() throws.
     */
    public long[] getSongIds() {
        long[] songIds = new long[songs.size()];

        for (int i = 0; i < songs.size(); i++) {
            songIds[i] = songs.get(i).id;
        }

        return songIds;
    }


    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }


    // one extra row for the related albums header
    @Override
    public int getItemCount() {
        // The extra row is the header. A null list gives 0 rows and no header, while an empty list
        // gives 1 row, the header alone.
        return songs != null ? songs.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the only type 0, which onCreateViewHolder turns into the header; every
        // other position is its own type and gets a song row.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        if (position == 0) {
            setupHeader(((HeaderHolder) holder).recyclerView);
        } else {
            SongItemHolder songHolder = (SongItemHolder) holder;
            // The song index is one behind the adapter position because of the header: position 3
            // shows songs[2].
            final int p=position-1;
            final Song song = songs.get(position - 1);
            songHolder.titleView.setText(song.title);
            songHolder.artistView.setText(song.artistName);
            songHolder.artistView.setVisibility(View.GONE);


            RequestCreator r = Picasso.get().load(new AlbumArtHelper(context).getAlbumArtUri(song.albumId));

            r.error(R.drawable.ic_no_album);
            r.placeholder(R.drawable.ic_no_album);
            r.into(songHolder.coverView);

            // A row whose file path equals the one MusicPlayer holds gets accent text and a
            // visible visualizer; every other row gets white text and no visualizer, so a rebound
            // row drops the old look.
            if (MusicPlayer.getFilePath()!= null && MusicPlayer.getFilePath().equals(song.filePath)) {
                if (MusicPlayer.getFilePath().equals(song.filePath)) {
                    songHolder.titleView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    songHolder.artistView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    songHolder.visualizer.setVisibility(View.VISIBLE);

                }
            } else {
                songHolder.titleView.setTextColor(Color.WHITE);
                songHolder.artistView.setTextColor(Color.WHITE);
                songHolder.visualizer.setVisibility(View.GONE);
            }
            songHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Plays the whole list from index p: tapping the third song queues all the ids
                    // and starts at index 2.
                    MusicPlayer.playSongs(context,getSongIds(),p,-1,
                            EqualizerLauncher.PlaySource.NA,false);

                    // Rebinds every row so that the highlight follows the newly played song.
                    notifyDataSetChanged();


                    Random ran = new Random();
                    // nextInt(5)+1 is uniform over 1 to 5, so about one tap in five shows an
                    // interstitial, and only if one is loaded; load then fetches the next one.
                    if ((ran.nextInt(5)+1)==1&&adManager.getInterstitial()!=null)
                    {
                        adManager.getInterstitial().show(context);
                        adManager.load();
                    }


                }
            });

            songHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // createPopupMenu runs first, then showSongMenu receives menu_list, the list,
                    // all the ids and the song index position - 1.
                    createPopupMenu(context,v);
                    showSongMenu(R.menu.menu_list, context, songs, getSongIds(), position - 1);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_header, parent, false);
            return new HeaderHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_song, parent, false);
            return new SongItemHolder(view);
        }
    }


    private class SongItemHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView artistView;
        private AlbumImageView coverView;
        private ImageButton moreButton;
        private Visualizer visualizer;


        public SongItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.textTitle);
            artistView = itemView.findViewById(R.id.textArtist);
            coverView = itemView.findViewById(R.id.imageView);
            moreButton = itemView.findViewById(R.id.btnMore);
            visualizer = itemView.findViewById(R.id.visualizer);
            // Tinted once per holder with the same accent colour used for the highlighted title.
            visualizer.setColor(context.getResources().getColor(R.color.colorAccent));
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;


        public HeaderHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerView);
        }
    }

    /**
     * Horizontal row of related albums, queried once per instance in the constructor.
     */
    private class AlbumRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Filled once in the constructor; a null result gives zero cards.
         */
        private ArrayList<Album> albums;



        public AlbumRowAdapter() {
            // Runs during the bind of position 0, each time setupHeader builds a new adapter.
            albums = AlbumQuery.getRelatedAlbums(context, artistId);
        }

        @Override
        public int getItemCount() {
            return albums != null ? albums.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AlbumRowHolder artHolder = (AlbumRowHolder) holder;
            final Album album = albums.get(position);


            artHolder.titleView.setText(album.title);


            RequestBuilder<Drawable> builder = Glide.with(context)
                    .load( new AlbumArtHelper(context).getAlbumArtUri(album.id));
            builder.error(Glide.with(context).load(R.drawable.ic_no_album));
            builder.into(artHolder.coverView);



            //album click
            artHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent songList = new Intent(context, SongListActivity.class);
                    songList.putExtra("albumid", album.id);
                    songList.putExtra("artistOrAlbum",album.title);
                    // This uses FLAG_ACTIVITY_NEW_TASK rather than CLEAR_TOP; the cover is the
                    // shared element under album_art.
                    songList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(context, artHolder.coverView, "album_art");
                    context.startActivity(songList,options.toBundle());
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each card uses item_artist_album, with the album title in textAlbum and the art in
            // imageView.
            View view = LayoutInflater.from(context).inflate(R.layout.item_artist_album, parent, false);
            return new AlbumRowHolder(view);
        }

        private class AlbumRowHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private AlbumImageView coverView;



            public AlbumRowHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.textAlbum);
                coverView = itemView.findViewById(R.id.imageView);

            }
        }
    }
}
