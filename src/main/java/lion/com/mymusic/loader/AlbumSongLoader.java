/*
 * Lists one album's songs through SongLoader, filtered by album id.
 */
package lion.com.mymusic.loader;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;

import lion.com.mymusic.model.Song;

/**
 * The songs of one album, in track order.
 */
public class AlbumSongLoader {

    public static ArrayList<Song> getSongsForAlbum(Context context, long albumId) {
        // Sorted by track number, then the media store's default order for equal numbers.
        return SongLoader.getSongs(context, MediaStore.Audio.Media.ALBUM_ID + " = ?",
                new String[]{String.valueOf(albumId)},
                MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }
}
