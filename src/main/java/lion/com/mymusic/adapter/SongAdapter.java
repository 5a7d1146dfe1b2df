/*
 * Abstract base for song-list adapters that gives them a themed popup menu of song actions.
 * createPopupMenu must be called before showSongMenu, because showSongMenu uses the popupMenu
 * field it stores. showSongMenu inflates the given menu, hides delete on Android 10 and later, and
 * attaches SongMenuClickListener. The listener acts on songs.get(position) to favourite, add to a
 * playlist or queue, delete, hide, open the artist or album, play, set a ringtone or share. Adding
 * to a playlist goes through a dialog whose pick listener broadcasts a playlist-changed action.
 */
package lion.com.mymusic.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lion.com.mymusic.MusicPlayer;
import lion.com.mymusic.R;
import lion.com.mymusic.activitys.SongListActivity;
import lion.com.mymusic.data.HiddenSongStore;
import lion.com.mymusic.model.Playlist;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.provider.FavoriteManager;
import lion.com.mymusic.provider.PlaylistEditor;
import lion.com.mymusic.provider.PlaylistRepository;
import lion.com.mymusic.ui.dialogs.DeleteSongDialog;
import lion.com.mymusic.util.EqualizerLauncher;

public abstract class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared between createPopupMenu and showSongMenu. Each createPopupMenu call replaces it.
     */
    PopupMenu popupMenu;

    public PopupMenu createPopupMenu(AppCompatActivity activity, View caller){
        // Wrapping the activity gives the popup the AppTheme_PopupOverlay style without changing
        // the activity's theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.AppTheme_PopupOverlay);
        popupMenu = new PopupMenu(contextThemeWrapper, caller);
        return popupMenu;
    }

    public void showSongMenu(int idMenu, AppCompatActivity activity, ArrayList<Song> data, final long[] ids, final int position){
        popupMenu.inflate(idMenu);

        // findItem returns null when the inflated menu has no delete entry, so only menus that
        // have one are changed.
        MenuItem item = popupMenu.getMenu().findItem(R.id.action_delete);
        if (item != null) {
            // Q is API level 29; on those versions the delete entry is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                item.setVisible(false);
            }
        }
        // The listener gets the full id array for playing from this row and the song list for
        // single-song actions.
        popupMenu.setOnMenuItemClickListener(new SongMenuClickListener(this, activity, ids, position,  data));
        popupMenu.show();

    }

    class SongMenuClickListener implements PopupMenu.OnMenuItemClickListener{
        final SongAdapter adapter;
        final AppCompatActivity activity;
        final long[] ids;
        final ArrayList<Song> songs;
        final int position;

        SongMenuClickListener(SongAdapter adapter, AppCompatActivity activity, long[] ids, int position, ArrayList<Song> songs){
            this.adapter = adapter;
            this.activity = activity;
            this.ids = ids;
            this.position = position;
            this.songs = songs;
        }

        @Override
        public boolean onMenuItemClick(MenuItem itemMenu) {
            Intent intent = null;
            // This one-slot array hides the ids field. Queue and play-next send only the clicked
            // song, while action_play uses this.ids for the whole list.
            long[] ids = new long[1];
            switch (itemMenu.getItemId()){
                case R.id.action_add_favorite:
                    // The clicked song is added only when it is not already a favourite.
                    long idSong = FavoriteManager.getInstance(activity).findFavorite(songs.get(position).id);
                    if (idSong == -1) {
                        FavoriteManager.getInstance(activity).addFavorite(activity, songs.get(position), true);
                    }
                    break;
                case R.id.action_add_playlist:
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    final ArrayList<Playlist> playlists = PlaylistRepository.getInstance(activity).getPlaylists();
                    // Dialog items follow the same order as playlists, so the index the user picks
                    // maps straight to playlists.get(which).
                    CharSequence[] items = new CharSequence[playlists.size()];
                    for (int i = 0; i < playlists.size(); i++){
                        items[i] = playlists.get(i).name;
                    }
                    builder.setTitle(activity.getString(R.string.playlist));
                    builder.setItems(items, new PlaylistPickListener(playlists));
                    builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
                case R.id.action_add_queue:
                    ids[0] = songs.get(position).id;
                    MusicPlayer.enqueueSongs(activity, ids, -1, EqualizerLauncher.PlaySource.NA);
                    break;
                case R.id.action_delete:
                    DeleteSongDialog dialog = DeleteSongDialog.newInstance(songs.get(position), true);
                    dialog.show(activity.getSupportFragmentManager(), activity.getString(R.string.delete));
                    break;

                case R.id.action_hide:
                    HiddenSongStore hiddenSongTable = new HiddenSongStore(activity);
                    // The song id is cut to int for the hidden-song store.
                    hiddenSongTable.hideSong((int) songs.get(position).id);

                    // The song is removed from the list passed to showSongMenu, then every row of
                    // the adapter is redrawn.
                    songs.remove(songs.get(position));
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.action_move_artist:
                    intent = new Intent(activity, SongListActivity.class);
                    intent.putExtra("artistid", songs.get(position).artistId);
                    String artist = songs.get(position).artistName;
                    intent.putExtra("artistOrAlbum", artist);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    break;
                case R.id.action_move_album:
                    intent = new Intent(activity, SongListActivity.class);
                    intent.putExtra("albumid", songs.get(position).albumId);
                    String album = songs.get(position).albumName;
                    intent.putExtra("artistOrAlbum", album);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    break;
                case R.id.action_next_song:
                    ids[0] = songs.get(position).id;
                    MusicPlayer.enqueueSongsNext(activity, ids, -1, EqualizerLauncher.PlaySource.NA);
                    break;
                case R.id.action_play:
                    // Plays the whole id array starting at this row. For example, position 3
                    // starts from the fourth id.
                    MusicPlayer.playSongs(activity, this.ids, position, -1, EqualizerLauncher.PlaySource.NA, false);
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.action_ringtone:
                    EqualizerLauncher.setRingtone(activity, songs.get(position));
                    break;
                case R.id.action_share:
                    EqualizerLauncher.shareSong(activity, songs.get(position).id);
                    break;
            }
            // Returning false reports the click as not consumed.
            return false;
        }

        class PlaylistPickListener implements DialogInterface.OnClickListener {
            final ArrayList<Playlist> playlists;

            PlaylistPickListener(ArrayList<Playlist> playlists){
                this.playlists = playlists;
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The song is added to the picked playlist, then the broadcast lets listeners for
                // this action refresh their playlist data.
                PlaylistEditor.getInstance(activity).addSong(activity, playlists.get(which).id, songs.get(position));
                final String CHANGE_MUSIC = "com.lion.music.playlistchanged";
                Intent intent = new Intent(CHANGE_MUSIC);
                activity.sendBroadcast(intent);
            }
        }
    }

}
