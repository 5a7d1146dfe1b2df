package lion.com.mymusic.loader;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import lion.com.mymusic.model.Song;

/**
 * The songs directly in one directory, by title.
 */
public class FolderSongLoader {

    public static ArrayList<Song> getSongs(Context context, String url) {
        ArrayList<Song> songs = SongLoader.getSongs(context, MediaStore.Audio.Media.DATA + " LIKE ?",
                new String[]{url + "/%"}, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        // LIKE also matches the subdirectories' songs; only the directory's own stay.
        for (Iterator<Song> it = songs.iterator(); it.hasNext(); ) {
            if (!url.equals(new File(it.next().filePath).getParent())) it.remove();
        }
        return songs;
    }
}
