package lion.com.mymusic.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database: favourites, stored playlists and their songs, play counts and hidden
 * songs. Songs are kept by their media store id.
 */
public class MusicDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mymusic.db";
    private static final int VERSION = 1;

    public static final String TABLE_FAVORITES = "favorites";
    public static final String TABLE_PLAYLISTS = "playlists";
    public static final String TABLE_PLAYLIST_SONGS = "playlist_songs";
    public static final String TABLE_PLAY_COUNTS = "play_counts";
    public static final String TABLE_HIDDEN = "hidden_songs";

    private static MusicDatabase instance;

    private final Context app;

    private MusicDatabase(Context app) {
        super(app, DATABASE_NAME, null, VERSION);
        this.app = app;
    }

    /**
     * One instance per application object; a new application object gets a new one.
     */
    public static synchronized MusicDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new MusicDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " song_id INTEGER NOT NULL UNIQUE)");
        db.execSQL("CREATE TABLE " + TABLE_PLAYLISTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST_SONGS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " playlist_id INTEGER NOT NULL, song_id INTEGER NOT NULL,"
                + " UNIQUE (playlist_id, song_id))");
        db.execSQL("CREATE TABLE " + TABLE_PLAY_COUNTS + " (song_id INTEGER PRIMARY KEY,"
                + " play_count INTEGER NOT NULL, last_played INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE " + TABLE_HIDDEN + " (song_id INTEGER PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Counts one play of the song, for the recommended list.
     */
    public void addPlay(long songId) {
        SQLiteDatabase db = getWritableDatabase();
        long now = System.currentTimeMillis();
        db.execSQL("INSERT OR IGNORE INTO " + TABLE_PLAY_COUNTS
                + " (song_id, play_count, last_played) VALUES (?, 0, ?)", new Object[]{songId, now});
        db.execSQL("UPDATE " + TABLE_PLAY_COUNTS + " SET play_count = play_count + 1, last_played = ?"
                + " WHERE song_id = ?", new Object[]{now, songId});
    }

    /**
     * The most played song ids, most plays first, at most limit of them.
     */
    public long[] getMostPlayed(int limit) {
        return readIds(TABLE_PLAY_COUNTS, null, null, "play_count DESC, last_played DESC",
                String.valueOf(limit));
    }

    public void clearPlays() {
        getWritableDatabase().delete(TABLE_PLAY_COUNTS, null, null);
    }

    /**
     * The song_id column of the matching rows of a table, in the given order.
     */
    public long[] readIds(String table, String selection, String[] selectionArgs, String orderBy, String limit) {
        Cursor cursor = getReadableDatabase().query(table, new String[]{"song_id"}, selection,
                selectionArgs, null, null, orderBy, limit);
        try {
            long[] ids = new long[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getLong(0);
            }
            return ids;
        } finally {
            cursor.close();
        }
    }
}
