/*
 * Lists one Folder per directory holding songs, sorted by full path.
 */
package lion.com.mymusic.loader;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import lion.com.mymusic.model.Folder;
import lion.com.mymusic.model.Song;

/**
 * One folder per directory that holds songs, by path.
 */
public class FolderLoader {

    public static ArrayList<Folder> loadFolders(Context context) {
        // Keyed by full path, so entries come out in path order and each directory appears once.
        TreeMap<String, Folder> folders = new TreeMap<>();
        for (Song song : SongLoader.getSongs(context, null, null, MediaStore.Audio.Media.DATA)) {
            // A song without a file path has no directory to list.
            if (song.filePath == null) continue;
            File dir = new File(song.filePath).getParentFile();
            // Only a directory's first song creates its Folder.
            if (dir != null && !folders.containsKey(dir.getPath())) {
                folders.put(dir.getPath(), new Folder(dir.getName(), dir.getPath()));
            }
        }
        return new ArrayList<>(folders.values());
    }
}
