package lion.com.mymusic.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import lion.com.mymusic.model.Song;

/**
 * Adds and removes the songs of stored playlists.
 */
public class PlaylistEditor {

    private final MusicDatabase database;

    private PlaylistEditor(Context context) {
        database = MusicDatabase.getInstance(context);
    }

    /**
     * Works on the application's database; holds no state of its own.
     */
    public static PlaylistEditor getInstance(Context context) {
        return new PlaylistEditor(context);
    }

    /**
     * Ids of the playlist's songs in the order they were added.
     */
    public long[] getSongIds(long playlistId) {
        return database.readIds(MusicDatabase.TABLE_PLAYLIST_SONGS, "playlist_id = ?",
                new String[]{String.valueOf(playlistId)}, "_id", null);
    }

    /**
     * Appends the song to the playlist; a song already in it stays where it is.
     */
    public void addSong(Context context, long playlistId, Song song) {
        ContentValues values = new ContentValues();
        values.put("playlist_id", playlistId);
        values.put("song_id", song.id);
        database.getWritableDatabase().insertWithOnConflict(MusicDatabase.TABLE_PLAYLIST_SONGS, null,
                values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Removes the song from the playlist, or from every playlist when playlistId is -1.
     */
    public void removeSong(long playlistId, long songId) {
        String songArg = String.valueOf(songId);
        if (playlistId == -1) {
            database.getWritableDatabase().delete(MusicDatabase.TABLE_PLAYLIST_SONGS, "song_id = ?",
                    new String[]{songArg});
        } else {
            database.getWritableDatabase().delete(MusicDatabase.TABLE_PLAYLIST_SONGS,
                    "playlist_id = ? AND song_id = ?", new String[]{String.valueOf(playlistId), songArg});
        }
    }

    public void clearPlaylist(long playlistId) {
        database.getWritableDatabase().delete(MusicDatabase.TABLE_PLAYLIST_SONGS, "playlist_id = ?",
                new String[]{String.valueOf(playlistId)});
    }
}
