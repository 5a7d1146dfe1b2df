package lion.com.mymusic.loader;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;

import lion.com.mymusic.model.Song;

/**
 * The songs of one genre, read from the genre's members, by title.
 */
public class GenreSongLoader {

    public static ArrayList<Song> getSongs(Context context, int genreId) {
        // A member's audio id, not its row id, is the song's id.
        String[] projection = SongLoader.PROJECTION.clone();
        projection[0] = MediaStore.Audio.Genres.Members.AUDIO_ID;
        return SongLoader.query(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                projection, null, null, MediaStore.Audio.Genres.Members.DEFAULT_SORT_ORDER, true);
    }
}
