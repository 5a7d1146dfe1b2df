/*
 * Lists mixed search results in one RecyclerView. items holds Song, Album and Artist objects plus
 * String section headers, and getItemViewType maps each one to a view type that drives both the
 * layout chosen in onCreateViewHolder and the binding in onBindViewHolder. Song rows highlight the
 * track whose file path matches the player's, play on tap and offer a popup of actions such as
 * hiding, queueing, sharing and adding to a playlist or favourites. Album and artist rows open
 * SongListActivity through the holder's own click handler, with a shared album-art transition. The
 * list given to setItems is kept and edited in place when a song is hidden.
 */
package lion.com.mymusic.adapter;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lion.com.mymusic.MusicPlayer;
import lion.com.mymusic.R;
import lion.com.mymusic.activitys.SongListActivity;
import lion.com.mymusic.model.Album;
import lion.com.mymusic.model.Artist;
import lion.com.mymusic.model.Playlist;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.data.HiddenSongStore;
import lion.com.mymusic.util.AlbumArtHelper;
import lion.com.mymusic.util.EqualizerLauncher;
import lion.com.mymusic.provider.FavoriteManager;
import lion.com.mymusic.provider.PlaylistEditor;
import lion.com.mymusic.provider.PlaylistRepository;
import lion.com.mymusic.ui.AlbumImageView;
import lion.com.mymusic.ui.Visualizer;

public class SearchResultAdapter extends SongAdapter {
    private AppCompatActivity context;
    /**
     * A raw list that mixes result objects with header strings. It is null until setItems runs,
     * and getItemCount treats that as empty.
     */
    private List items;

    public SearchResultAdapter(AppCompatActivity context) {
        this.context = context;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0, 1 and 2 share the song row layout. Only headers (10) get their own layout, and
        // any other type falls back to the song layout.
        View view = null;
        switch (viewType) {
            case 0:
            case 1:
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
                break;
            case 10:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_header, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
                break;
        }
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SearchViewHolder viewHolder = (SearchViewHolder) holder;
        switch (getItemViewType(position)) {
            case 0:
                // The cast matches getItemViewType, which returns 0 only for Song instances.
                final Song song = (Song) items.get(position);
                viewHolder.titleView.setText(song.title);
                viewHolder.artistView.setText(song.artistName);

                AlbumArtHelper albumArtHelper = new AlbumArtHelper(context);
                RequestCreator po = Picasso.get()
                        .load(albumArtHelper.getAlbumArtUri(song.albumId));
                po.error(R.drawable.ic_no_album);
                po.placeholder(R.drawable.ic_no_album);
                po.into(viewHolder.albumArtView);

                // getFilePath is checked for null first, so equals is never called on null. A song
                // whose filePath is null never matches.
                if (MusicPlayer.getFilePath() != null && MusicPlayer.getFilePath().equals(song.filePath)) {
                    if (MusicPlayer.getFilePath().equals(song.filePath)) {
                        viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                        viewHolder.artistView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                        viewHolder.visualizer.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Holders are reused across song rows, so the default colours and the hidden
                    // visualizer are restored here.
                    viewHolder.titleView.setTextColor(Color.WHITE);
                    viewHolder.artistView.setTextColor(Color.WHITE);
                    viewHolder.visualizer.setVisibility(View.GONE);
                }

                viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A one-element id array, so every menu action below works on this song
                        // alone.
                        final long[] songIds = new long[]{((Song) items.get(position)).id};
                        PopupMenu popup = new PopupMenu(context, v);
                        popup.inflate(R.menu.menu_list);
                        MenuItem item = popup.getMenu().findItem(R.id.action_delete);
                        // On Android 10 (API 29) and later the delete entry is hidden. The null
                        // check covers menus that lack that entry.
                        if (item != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                            item.setVisible(false);
                        }
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.action_delete:
                                        String path = Environment.DIRECTORY_MUSIC;
                                        File folder = new File(path + "delete");
                                        DocumentFile.fromFile(folder);
                                        Toast.makeText(context, "" + path, Toast.LENGTH_LONG).show();
                                        Log.d("appLog", folder.getPath());

                                        break;
                                    case R.id.action_hide:
                                        // Removing the song from items edits the list passed to
                                        // setItems. remove(Object) drops the first equal element,
                                        // and notifyDataSetChanged then redraws the list without
                                        // it.
                                        HiddenSongStore hss = new HiddenSongStore(context);
                                        hss.hideSong((int) song.id);
                                        items.remove(song);
                                        notifyDataSetChanged();
                                        break;
                                    case R.id.action_play:
                                        // Index 0 of the single-id array starts this song, and the
                                        // rebind lets the file-path highlight be checked again.
                                        MusicPlayer.playSongs(context, songIds, 0, -1L, EqualizerLauncher.PlaySource.NA, false);
                                        notifyDataSetChanged();
                                        break;
                                    case R.id.action_add_queue:
                                        MusicPlayer.enqueueSongs(context, songIds, -1L, EqualizerLauncher.PlaySource.NA);
                                        break;
                                    case R.id.action_next_song:
                                        MusicPlayer.enqueueSongsNext(context, songIds, -1L, EqualizerLauncher.PlaySource.NA);
                                        break;
                                    case R.id.action_move_album:
                                        // FLAG_ACTIVITY_CLEAR_TOP means that if SongListActivity
                                        // is already in the task, the activities above it are
                                        // closed and it is brought forward.
                                        Intent intent = new Intent(context, SongListActivity.class);
                                        intent.putExtra("albumid", song.albumId);
                                        intent.putExtra("artistOrAlbum", song.albumName);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(intent);
                                        break;
                                    case R.id.action_move_artist:
                                        intent = new Intent(context, SongListActivity.class);
                                        intent.putExtra("artistid", song.artistId);
                                        intent.putExtra("artistOrAlbum", song.artistName);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(intent);
                                        break;
                                    case R.id.action_share:
                                        EqualizerLauncher.shareSong(context, song.id);
                                        break;
                                    case R.id.action_add_playlist:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        final ArrayList<Playlist> playlists = PlaylistRepository.getInstance(context).getPlaylists();
                                        // This local array named items shadows the adapter's items
                                        // field for the rest of this case. Its order matches
                                        // playlists, so the dialog's which index maps back to the
                                        // chosen playlist.
                                        CharSequence[] items = new CharSequence[playlists.size()];
                                        for (int i = 0; i < playlists.size(); i++) {
                                            items[i] = playlists.get(i).name;
                                        }
                                        builder.setTitle(context.getString(R.string.playlist));
                                        builder.setItems(items, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                PlaylistEditor.getInstance(context).addSong(context, playlists.get(which).id, song);
                                                Intent playlistIntent = new Intent("com.lion.music.playlistchanged");
                                                // This is a plain broadcast, unlike the sticky ones
                                                // sent by QueueMenuItemClickListener and
                                                // SongAdapter2.
                                                context.sendBroadcast(playlistIntent);
                                            }
                                        });
                                        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                        break;
                                    case R.id.action_add_favorite:
                                        // addFavorite is called only when findFavorite returns -1
                                        // for this id. Any other result leaves favourites
                                        // untouched.
                                        if (FavoriteManager.getInstance(context).findFavorite(song.id) == -1) {
                                            FavoriteManager.getInstance(context).addFavorite(context, song, true);
                                        }
                                        break;
                                }
                                return false;
                            }
                        });
                        popup.show();
                    }
                });

                // A View holds one click listener, so for song rows this replaces the one the
                // holder set in its constructor. Album and artist rows keep the holder's handler.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final long[] songIds = new long[]{((Song) items.get(position)).id};
                        MusicPlayer.playSongs(context, songIds, 0, -1L, EqualizerLauncher.PlaySource.NA, false);
                        notifyDataSetChanged();
                    }
                });
                break;
            case 1:
                final Album album = (Album) items.get(position);
                viewHolder.titleView.setText(album.title);
                viewHolder.artistView.setText(album.artistName);
                // View holders are pooled by view type, so hiding the more button here never
                // affects song rows.
                viewHolder.moreButton.setVisibility(View.GONE);

                AlbumArtHelper albumArtHelper2 = new AlbumArtHelper(context);
                RequestCreator po2 = Picasso.get()
                        .load(albumArtHelper2.getAlbumArtUri(album.id));
                po2.error(R.drawable.ic_no_album);
                po2.placeholder(R.drawable.ic_no_album);
                po2.into(viewHolder.albumArtView);
                viewHolder.visualizer.setVisibility(View.GONE);

                break;
            case 2:
                final Artist artist = (Artist) items.get(position);
                viewHolder.titleView.setText(artist.name);
                viewHolder.artistView.setVisibility(View.GONE);
                viewHolder.moreButton.setVisibility(View.GONE);


                AlbumArtHelper albumArtHelper3 = new AlbumArtHelper(context);
                RequestCreator po3 = Picasso.get()
                        .load(albumArtHelper3.getAlbumArtUri(AlbumArtHelper.getAlbumIdForArtist(context, artist.id)));
                po3.error(R.drawable.ic_no_album);
                po3.placeholder(R.drawable.ic_no_album);
                po3.into(viewHolder.albumArtView);
                viewHolder.visualizer.setVisibility(View.GONE);

                break;
            case 10:
                // Header rows show the string itself, and only this case touches headerView.
                viewHolder.headerView.setText(String.valueOf(items.get(position)));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The order of the instanceof checks sets the type: Song gives 0, Album 1, Artist 2,
        // String 10, and anything else 3.
        if (items.get(position) instanceof Song) {
            return 0;
        } else if (items.get(position) instanceof Album) {
            return 1;
        } else if (items.get(position) instanceof Artist) {
            return 2;
        } else if (items.get(position) instanceof String) {
            return 10;
        } else return 3;
    }

    private class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView artistView;
        private TextView headerView;
        private ImageButton moreButton;
        private Visualizer visualizer;
        private AlbumImageView albumArtView;

        public SearchViewHolder(View item) {
            super(item);
            // findViewById returns null for ids missing from the inflated layout, so some of these
            // fields can be null depending on the row type. The visualizer check keeps setColor
            // from running on null.
            titleView = (TextView) item.findViewById(R.id.textTitle);
            artistView = (TextView) item.findViewById(R.id.textArtist);
            headerView = (TextView) item.findViewById(R.id.textHeader);
            moreButton = (ImageButton) item.findViewById(R.id.btnMore);
            albumArtView = (AlbumImageView) item.findViewById(R.id.imageView);
            visualizer = (Visualizer) item.findViewById(R.id.visualizer);
            if (visualizer != null)
                visualizer.setColor(context.getResources().getColor(R.color.colorAccent));
            item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = null;
            Intent intent = null;
            // The view type and getAdapterPosition are read at click time, not bind time, so the
            // row's current item is used.
            switch (getItemViewType()) {
                case 0:
                    if (items != null) {
                        // items is null-checked only here. The album and artist cases assume it is
                        // set, which holds once rows exist, since getItemCount returns 0
                        // otherwise.
                        final long[] songIds = new long[]{((Song) items.get(getAdapterPosition())).id};
                        MusicPlayer.playSongs(context, songIds, 0, -1L, EqualizerLauncher.PlaySource.NA, false);
                    }
                    break;
                case 1:
                    final Album album = (Album) items.get(getAdapterPosition());
                    intent = new Intent(context, SongListActivity.class);
                    intent.putExtra("albumid", album.id);
                    intent.putExtra("artistOrAlbum", album.title);
                    // NEW_TASK is paired with a scene transition that shares the album art view
                    // under the name album_art.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bundle = ActivityOptions.makeSceneTransitionAnimation(
                            context,
                            albumArtView,
                            "album_art")
                            .toBundle();
                    context.startActivity(intent, bundle);
                    break;
                case 2:
                    final Artist artist = (Artist) items.get(getAdapterPosition());
                    intent = new Intent(context, SongListActivity.class);
                    intent.putExtra("artistid", artist.id);
                    intent.putExtra("artistOrAlbum", artist.name);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bundle = ActivityOptions.makeSceneTransitionAnimation(
                                context,
                                albumArtView,
                                "album_art")
                                .toBundle();
                    context.startActivity(intent, bundle);
                    break;
            }
        }
    }
}
