package lion.com.mymusic.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import lion.com.mymusic.model.Song;

/**
 * The favourite songs (the automatic playlist -1), in the order they were added.
 */
public class FavoriteManager {

    private final MusicDatabase database;

    private FavoriteManager(Context context) {
        database = MusicDatabase.getInstance(context);
    }

    /**
     * Works on the application's database; holds no state of its own.
     */
    public static FavoriteManager getInstance(Context context) {
        return new FavoriteManager(context);
    }

    /**
     * Ids of the favourite songs, oldest first.
     */
    public long[] getSongIds() {
        return database.readIds(MusicDatabase.TABLE_FAVORITES, null, null, "_id", null);
    }

    /**
     * Position of the song in the favourites, or -1 when it is not one.
     */
    public int findFavorite(long songId) {
        long[] ids = getSongIds();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == songId) return i;
        }
        return -1;
    }

    /**
     * Adds the song once; with notify the lists hear "com.lion.music.playlistchanged".
     */
    public void addFavorite(Context context, Song song, boolean notify) {
        ContentValues values = new ContentValues();
        values.put("song_id", song.id);
        database.getWritableDatabase().insertWithOnConflict(MusicDatabase.TABLE_FAVORITES, null,
                values, SQLiteDatabase.CONFLICT_IGNORE);
        if (notify) {
            context.sendBroadcast(new Intent("com.lion.music.playlistchanged"));
        }
    }

    public void removeFavorite(long songId) {
        database.getWritableDatabase().delete(MusicDatabase.TABLE_FAVORITES, "song_id = ?",
                new String[]{String.valueOf(songId)});
    }

    public void clear() {
        database.getWritableDatabase().delete(MusicDatabase.TABLE_FAVORITES, null, null);
    }
}
