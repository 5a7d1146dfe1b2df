package stubs.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for Android's media store under Robolectric, where nothing serves content://media.
 * A ContentProvider for authority "media" on an in-memory SQLite database. Songs are inserted
 * through the ContentResolver into audio/media; the artists, albums and genres are kept from
 * the songs' names, and their rows and counts are worked out from the songs by SQL views, with
 * the column names of android.provider.MediaStore.
 * <p>
 * Served for volume "external": audio/media and audio/media/# (query, insert, delete),
 * audio/albums, audio/artists, audio/genres and audio/genres/#/members (query).
 * Album art (audio/albumart/#) has no file here, so opening it fails as for an album without art.
 */
public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ARTISTS = 4;
    private static final int GENRES = 5;
    private static final int MEMBERS = 6;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the external volume is matched, so a URI for the internal volume or any other
        // volume throws here, whereas the platform media store serves those volumes too.
        MATCHER.addURI(AUTHORITY, "external/audio/media", MEDIA);
        MATCHER.addURI(AUTHORITY, "external/audio/media/#", MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "external/audio/artists", ARTISTS);
        MATCHER.addURI(AUTHORITY, "external/audio/genres", GENRES);
        MATCHER.addURI(AUTHORITY, "external/audio/genres/#/members", MEMBERS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives in memory only, so each new provider starts with an empty library
        // that is lost with it, whereas the platform keeps its media database on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT NOT NULL UNIQUE,"
                + " artist_key TEXT)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT NOT NULL,"
                + " album_key TEXT, artist_id INTEGER NOT NULL, UNIQUE (album, artist_id))");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT,"
                + " album TEXT, album_id INTEGER, album_key TEXT, genre TEXT, genre_id INTEGER,"
                + " duration INTEGER, year INTEGER, track INTEGER, date_added INTEGER,"
                + " is_music INTEGER NOT NULL DEFAULT 1)");
        // Albums and artists that have songs, with the counts MediaStore.Audio.Albums and Artists name.
        db.execSQL("CREATE VIEW album_view AS SELECT al._id AS _id, al._id AS album_id, al.album AS album,"
                + " al.album_key AS album_key, al.artist_id AS artist_id, ar.artist AS artist,"
                + " ar.artist_key AS artist_key, COUNT(a._id) AS numsongs, MIN(a.year) AS minyear,"
                + " MAX(a.year) AS maxyear FROM albums al JOIN artists ar ON ar._id = al.artist_id"
                + " JOIN audio a ON a.album_id = al._id GROUP BY al._id");
        db.execSQL("CREATE VIEW artist_view AS SELECT ar._id AS _id, ar.artist AS artist,"
                + " ar.artist_key AS artist_key, COUNT(DISTINCT a.album_id) AS number_of_albums,"
                + " COUNT(a._id) AS number_of_tracks FROM artists ar JOIN audio a ON a.artist_id = ar._id"
                + " GROUP BY ar._id");
        db.execSQL("CREATE VIEW genre_view AS SELECT g._id AS _id, g.name AS name FROM genres g"
                + " WHERE EXISTS (SELECT 1 FROM audio a WHERE a.genre_id = g._id)");
        db.execSQL("CREATE VIEW member_view AS SELECT audio.*, _id AS audio_id FROM audio");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        switch (MATCHER.match(uri)) {
            case MEDIA:
                table = "audio";
                break;
            case MEDIA_ID:
                table = "audio";
                selection = and("_id = ?", selection);
                selectionArgs = plus(uri.getLastPathSegment(), selectionArgs);
                break;
            case ALBUMS:
                table = "album_view";
                break;
            case ARTISTS:
                table = "artist_view";
                break;
            case GENRES:
                table = "genre_view";
                break;
            case MEMBERS:
                table = "member_view";
                selection = and("genre_id = ?", selection);
                selectionArgs = plus(uri.getPathSegments().get(3), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Adds a song to audio/media. The values hold MediaStore.Audio.Media columns (title, artist,
     * album, genre, _data, duration, year, track, date_added, is_music); the ids and sort keys
     * of its artist, album and genre are filled in here.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != MEDIA) throw new IllegalArgumentException("Cannot insert into " + uri);
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("_data");
        String title = orUnknown(row.getAsString("title"));
        String artist = orUnknown(row.getAsString("artist"));
        String album = orUnknown(row.getAsString("album"));
        ContentValues newArtist = new ContentValues();
        newArtist.put("artist", artist);
        newArtist.put("artist_key", key(artist));
        long artistId = idOf("artists", "artist = ?", new String[]{artist}, newArtist);
        ContentValues newAlbum = new ContentValues();
        newAlbum.put("album", album);
        newAlbum.put("album_key", key(album));
        newAlbum.put("artist_id", artistId);
        long albumId = idOf("albums", "album = ? AND artist_id = ?",
                new String[]{album, String.valueOf(artistId)}, newAlbum);
        row.put("title", title);
        row.put("title_key", key(title));
        row.put("artist", artist);
        row.put("artist_id", artistId);
        row.put("artist_key", key(artist));
        row.put("album", album);
        row.put("album_id", albumId);
        row.put("album_key", key(album));
        if (path != null) row.put("_display_name", new File(path).getName());
        String genre = row.getAsString("genre");
        if (genre != null) {
            ContentValues newGenre = new ContentValues();
            newGenre.put("name", genre);
            row.put("genre_id", idOf("genres", "name = ?", new String[]{genre}, newGenre));
        }
        if (!row.containsKey("date_added")) row.put("date_added", System.currentTimeMillis() / 1000);
        long id = db.insert("audio", null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case MEDIA:
                break;
            case MEDIA_ID:
                selection = and("_id = ?", selection);
                selectionArgs = plus(uri.getLastPathSegment(), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from " + uri);
        }
        int count = db.delete("audio", selection, selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws here, whereas the platform media store accepts updates to its rows.
        throw new UnsupportedOperationException("The player does not update the media store");
    }

    @Override
    public String getType(Uri uri) {
        // This is always null here, whereas the platform provider reports a MIME type for its
        // media URIs.
        return null;
    }

    /**
     * Fills the media store through the resolver from sample-library.tsv on the class path and
     * returns the number of songs added. Its first line names the columns: MediaStore.Audio.Media
     * columns, and days_ago, the song's age, which becomes date_added.
     */
    public static int fillFromSample(ContentResolver resolver) throws IOException {
        InputStream in = MediaStoreProvider.class.getResourceAsStream("/sample-library.tsv");
        if (in == null) throw new IOException("sample-library.tsv is not on the class path");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String[] columns = reader.readLine().split("\t");
            long now = System.currentTimeMillis() / 1000;
            int count = 0;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().isEmpty()) continue;
                String[] cells = line.split("\t");
                ContentValues values = new ContentValues();
                for (int i = 0; i < columns.length && i < cells.length; i++) {
                    if (columns[i].equals("days_ago")) {
                        values.put("date_added", now - Long.parseLong(cells[i]) * 24 * 60 * 60);
                    } else {
                        values.put(columns[i], cells[i]);
                    }
                }
                resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                count++;
            }
            return count;
        } finally {
            reader.close();
        }
    }

    /**
     * The id of the row of table matching the selection; when there is none, a row of newRow is
     * made.
     */
    private long idOf(String table, String selection, String[] selectionArgs, ContentValues newRow) {
        Cursor cursor = db.query(table, new String[]{"_id"}, selection, selectionArgs, null, null, null);
        try {
            if (cursor.moveToFirst()) return cursor.getLong(0);
        } finally {
            cursor.close();
        }
        return db.insert(table, null, newRow);
    }

    private static String key(String name) {
        // The *_key columns here hold the name lower-cased with the root locale, not the collation
        // keys that the platform stores in them.
        return name.toLowerCase(Locale.ROOT);
    }

    private static String orUnknown(String name) {
        return name == null || name.isEmpty() ? MediaStore.UNKNOWN_STRING : name;
    }

    private static String and(String where, String selection) {
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    private static String[] plus(String arg, String[] args) {
        String[] all = new String[(args == null ? 0 : args.length) + 1];
        all[0] = arg;
        if (args != null) System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }
}
