package lion.com.mymusic.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lion.com.mymusic.data.HiddenSongStore;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.util.AppSettings;

/**
 * Reads songs from the media store. Every list leaves hidden songs out, except where a caller
 * asks for them.
 */
public class SongLoader {

    /**
     * Columns read into a Song, in the order the cursor is read.
     */
    static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION
    };

    /**
     * Music only: no ringtones, alarms or notification sounds.
     */
    private static final String IS_MUSIC = MediaStore.Audio.Media.IS_MUSIC + " != 0";

    /**
     * Most ids bound in one IN (...) query, below SQLite's limit on parameters.
     */
    private static final int MAX_ARGS = 500;

    /**
     * The song with that id, hidden or not, or null when the media store has none.
     */
    public static Song getSong(Context context, long id) {
        ArrayList<Song> songs = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(id)}, null, false);
        return songs.isEmpty() ? null : songs.get(0);
    }

    /**
     * Every song, in the order saved from the songs list's sort menu.
     */
    public static ArrayList<Song> getAllSongs(Context context) {
        return getSongs(context, null, null, AppSettings.getInstance(context).getSongSortOrder());
    }

    /**
     * Songs whose title contains the query.
     */
    public static ArrayList<Song> searchSongs(Context context, String query) {
        return getSongs(context, MediaStore.Audio.Media.TITLE + " LIKE ?", new String[]{"%" + query + "%"},
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    /**
     * Songs matching the selection over MediaStore.Audio.Media columns, hidden songs left out.
     */
    public static ArrayList<Song> getSongs(Context context, String selection, String[] selectionArgs,
                                           String sortOrder) {
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection,
                selectionArgs, sortOrder, true);
    }

    /**
     * The songs with these ids in the same order, an id given twice giving its song twice. Ids no
     * longer in the media store are skipped, and hidden songs too when skipHidden is set.
     */
    public static ArrayList<Song> getSongsForIds(Context context, long[] ids, boolean skipHidden) {
        Map<Long, Song> found = new HashMap<>();
        for (int start = 0; start < ids.length; start += MAX_ARGS) {
            int end = Math.min(ids.length, start + MAX_ARGS);
            StringBuilder in = new StringBuilder();
            String[] args = new String[end - start];
            for (int i = start; i < end; i++) {
                in.append(i == start ? "?" : ", ?");
                args[i - start] = String.valueOf(ids[i]);
            }
            for (Song song : query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    MediaStore.Audio.Media._ID + " IN (" + in + ")", args, null, skipHidden)) {
                found.put(song.id, song);
            }
        }
        ArrayList<Song> songs = new ArrayList<>();
        for (long id : ids) {
            Song song = found.get(id);
            if (song != null) songs.add(song);
        }
        return songs;
    }

    /**
     * Reads the music rows of uri; the projection lists the columns of PROJECTION in its order,
     * the first one being the song's id.
     */
    static ArrayList<Song> query(Context context, Uri uri, String[] projection, String selection,
                                 String[] selectionArgs, String sortOrder, boolean skipHidden) {
        ArrayList<Song> songs = new ArrayList<>();
        String where = selection == null ? IS_MUSIC : IS_MUSIC + " AND (" + selection + ")";
        Cursor cursor = context.getContentResolver().query(uri, projection, where, selectionArgs, sortOrder);
        if (cursor == null) return songs;
        Set<Long> hidden = skipHidden ? HiddenSongStore.getHiddenIds(context) : Collections.<Long>emptySet();
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                if (hidden.contains(id)) continue;
                songs.add(new Song(id, cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getLong(4), cursor.getLong(5), cursor.getString(6), cursor.getLong(7)));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }
}
