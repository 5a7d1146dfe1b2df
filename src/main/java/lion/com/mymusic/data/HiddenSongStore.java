package lion.com.mymusic.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import lion.com.mymusic.loader.SongLoader;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.provider.MusicDatabase;

/**
 * Songs the user hid. They are kept by id in the app's database and left out of the song lists;
 * the ids are held in memory once read.
 */
public class HiddenSongStore {

    private static Set<Long> hiddenIds;
    /**
     * The database hiddenIds were read from.
     */
    private static MusicDatabase loadedFrom;

    private final Context context;
    private final MusicDatabase database;

    public HiddenSongStore(Context context) {
        this.context = context;
        database = MusicDatabase.getInstance(context);
    }

    /**
     * Reads the hidden ids from the database again.
     */
    public void load() {
        long[] ids = database.readIds(MusicDatabase.TABLE_HIDDEN, null, null, null, null);
        Set<Long> set = new HashSet<>();
        for (long id : ids) set.add(id);
        synchronized (HiddenSongStore.class) {
            hiddenIds = set;
            loadedFrom = database;
        }
    }

    /**
     * The hidden songs that are still in the media store.
     */
    public ArrayList<Song> getSongs() {
        long[] ids = database.readIds(MusicDatabase.TABLE_HIDDEN, null, null, null, null);
        return SongLoader.getSongsForIds(context, ids, false);
    }

    public void hideSong(int songId) {
        ContentValues values = new ContentValues();
        values.put("song_id", songId);
        database.getWritableDatabase().insertWithOnConflict(MusicDatabase.TABLE_HIDDEN, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
        load();
    }

    public void unhideSong(int songId) {
        database.getWritableDatabase().delete(MusicDatabase.TABLE_HIDDEN, "song_id = ?",
                new String[]{String.valueOf(songId)});
        load();
    }

    /**
     * The hidden ids, read from the database on first use.
     */
    public static synchronized Set<Long> getHiddenIds(Context context) {
        if (hiddenIds == null || loadedFrom != MusicDatabase.getInstance(context)) {
            new HiddenSongStore(context).load();
        }
        return hiddenIds;
    }
}
