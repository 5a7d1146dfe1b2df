/*
 * Queries the media store's albums table with one fixed projection and turns each row into an
 * Album. The full list, the title search and AlbumQuery's per-artist list all go through getAlbums
 * and differ only in filter and sort order.
 */
package lion.com.mymusic.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

import lion.com.mymusic.model.Album;
import lion.com.mymusic.util.AppSettings;

/**
 * Reads albums from the media store.
 */
public class AlbumLoader {

    /**
     * Column order is relied on by index in getAlbums: id, title, artist.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ARTIST
    };

    /**
     * Every album, in the order saved from the albums list's sort menu.
     */
    public static ArrayList<Album> loadAlbums(Context context) {
        return getAlbums(context, null, null, AppSettings.getInstance(context).getAlbumSortOrder());
    }

    /**
     * Albums whose title contains the query.
     */
    public static ArrayList<Album> searchAlbums(Context context, String query) {
        // The query sits between % wildcards, so any % or _ it holds also acts as a wildcard.
        return getAlbums(context, MediaStore.Audio.Albums.ALBUM + " LIKE ?", new String[]{"%" + query + "%"},
                MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    /**
     * Package-private so other loaders in this package can run their own filter.
     */
    static ArrayList<Album> getAlbums(Context context, String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<Album> albums = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                PROJECTION, selection, selectionArgs, sortOrder);
        // No cursor gives an empty list, not null.
        if (cursor == null) return albums;
        try {
            while (cursor.moveToNext()) {
                albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            // Closed in finally so a failing row read still frees the cursor.
            cursor.close();
        }
        return albums;
    }
}
