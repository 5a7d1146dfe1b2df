package lion.com.mymusic.loader;

import android.content.Context;

import java.util.ArrayList;

import lion.com.mymusic.model.Song;
import lion.com.mymusic.provider.FavoriteManager;
import lion.com.mymusic.provider.PlaylistEditor;

/**
 * The songs of the favourites (id -1) or of a stored playlist, in the order they were added.
 */
public class FavoriteLoader {

    public static ArrayList<Song> getPlaylistSongs(Context context, long playlistId) {
        long[] ids = playlistId == -1
                ? FavoriteManager.getInstance(context).getSongIds()
                : PlaylistEditor.getInstance(context).getSongIds(playlistId);
        return SongLoader.getSongsForIds(context, ids, true);
    }
}
