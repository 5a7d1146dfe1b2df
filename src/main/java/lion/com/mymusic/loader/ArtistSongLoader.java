/*
 * Lists one artist's songs through SongLoader, filtered by artist id.
 */
package lion.com.mymusic.loader;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;

import lion.com.mymusic.model.Song;

/**
 * The songs of one artist, by title.
 */
public class ArtistSongLoader {

    public static ArrayList<Song> getSongsForArtist(Context context, long artistId) {
        // Uses the media store's default song order for the artist's songs.
        return SongLoader.getSongs(context, MediaStore.Audio.Media.ARTIST_ID + " = ?",
                new String[]{String.valueOf(artistId)}, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }
}
