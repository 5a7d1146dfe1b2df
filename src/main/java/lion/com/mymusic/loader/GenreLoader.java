/*
 * Queries the media store's external genre table for each genre's id and name, sorted by the
 * default genre order, and wraps each row in a Genre.
 */
package lion.com.mymusic.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

import lion.com.mymusic.model.Genre;

/**
 * Reads the genres of the media store, by name.
 */
public class GenreLoader {

    public static ArrayList<Genre> loadGenres(Context context) {
        ArrayList<Genre> genres = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null,
                MediaStore.Audio.Genres.DEFAULT_SORT_ORDER);
        // A null cursor gives an empty list rather than a NullPointerException.
        if (cursor == null) return genres;
        try {
            while (cursor.moveToNext()) {
                // Column 0 is _ID and column 1 is NAME, in projection order; getInt narrows the id
                // to the int that Genre stores.
                genres.add(new Genre(cursor.getInt(0), cursor.getString(1)));
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return genres;
    }
}
