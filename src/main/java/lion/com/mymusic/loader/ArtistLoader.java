/*
 * Queries the media store's artists table with one fixed projection and turns each row into an
 * Artist with its album and track counts. The full list and the name search differ only in filter
 * and sort order.
 */
package lion.com.mymusic.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

import lion.com.mymusic.model.Artist;
import lion.com.mymusic.util.AppSettings;

/**
 * Reads artists, with their album and track counts, from the media store.
 */
public class ArtistLoader {

    /**
     * Read by index in getArtists: id, name, album count, track count.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS
    };

    /**
     * Every artist, in the order saved from the artists list's sort menu.
     */
    public static ArrayList<Artist> loadArtists(Context context) {
        return getArtists(context, null, null, AppSettings.getInstance(context).getArtistSortOrder());
    }

    /**
     * Artists whose name contains the query.
     */
    public static ArrayList<Artist> searchArtists(Context context, String query) {
        // The query sits between % wildcards, so any % or _ it holds also acts as a wildcard.
        return getArtists(context, MediaStore.Audio.Artists.ARTIST + " LIKE ?", new String[]{"%" + query + "%"},
                MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
    }

    private static ArrayList<Artist> getArtists(Context context, String selection, String[] selectionArgs,
                                                String sortOrder) {
        ArrayList<Artist> artists = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                PROJECTION, selection, selectionArgs, sortOrder);
        // No cursor gives an empty list, not null.
        if (cursor == null) return artists;
        try {
            while (cursor.moveToNext()) {
                artists.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
            }
        } finally {
            // Closed in finally so a failing row read still frees the cursor.
            cursor.close();
        }
        return artists;
    }
}
