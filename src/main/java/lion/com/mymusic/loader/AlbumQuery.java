package lion.com.mymusic.loader;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;

import lion.com.mymusic.model.Album;

/**
 * Albums related to an artist's page.
 */
public class AlbumQuery {

    /**
     * The artist's albums, by title.
     */
    public static ArrayList<Album> getRelatedAlbums(Context context, long artistId) {
        return AlbumLoader.getAlbums(context, MediaStore.Audio.Albums.ARTIST_ID + " = ?",
                new String[]{String.valueOf(artistId)}, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }
}
