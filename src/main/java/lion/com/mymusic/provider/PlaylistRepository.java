package lion.com.mymusic.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import lion.com.mymusic.model.Playlist;

/**
 * The playlists the user made, kept in the app's database.
 */
public class PlaylistRepository {

    private final MusicDatabase database;

    private PlaylistRepository(Context context) {
        database = MusicDatabase.getInstance(context);
    }

    /**
     * Works on the application's database; holds no state of its own.
     */
    public static PlaylistRepository getInstance(Context context) {
        return new PlaylistRepository(context);
    }

    /**
     * All stored playlists, oldest first.
     */
    public ArrayList<Playlist> getPlaylists() {
        ArrayList<Playlist> playlists = new ArrayList<>();
        Cursor cursor = database.getReadableDatabase().query(MusicDatabase.TABLE_PLAYLISTS,
                new String[]{"_id", "name"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return playlists;
    }

    /**
     * Creates an empty playlist and returns its id.
     */
    public long createPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return database.getWritableDatabase().insert(MusicDatabase.TABLE_PLAYLISTS, null, values);
    }

    /**
     * Deletes the playlist with its songs.
     */
    public void deletePlaylist(long playlistId) {
        String[] args = {String.valueOf(playlistId)};
        SQLiteDatabase db = database.getWritableDatabase();
        db.delete(MusicDatabase.TABLE_PLAYLIST_SONGS, "playlist_id = ?", args);
        db.delete(MusicDatabase.TABLE_PLAYLISTS, "_id = ?", args);
    }
}
