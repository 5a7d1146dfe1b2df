package lion.com.mymusic.util;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import lion.com.mymusic.loader.AlbumQuery;
import lion.com.mymusic.loader.SongLoader;
import lion.com.mymusic.model.Album;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.provider.MusicDatabase;

/**
 * Album art addresses, and the songs of the automatic playlists -2 (last added) and
 * -3 (recommended).
 */
public class AlbumArtHelper {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * Songs added within this many seconds are in the last added list, unless it was cleared later.
     */
    private static final long LAST_ADDED_PERIOD = 4 * 7 * 24 * 60 * 60;

    /**
     * Length of the recommended list.
     */
    private static final int RECOMMENDED_COUNT = 25;

    public AlbumArtHelper(Context context) {
    }

    /**
     * The media store's album art of the album.
     */
    public Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
    }

    /**
     * The id of the artist's first album, whose art stands for the artist, or -1 when it has none.
     */
    public static long getAlbumIdForArtist(Context context, long artistId) {
        List<Album> albums = AlbumQuery.getRelatedAlbums(context, artistId);
        return albums.isEmpty() ? -1 : albums.get(0).id;
    }

    /**
     * Songs added to the media store after the last added cut-off, newest first.
     */
    public static List<Song> getLastAddedSongs(Context context) {
        long cutoff = Math.max(AppSettings.getInstance(context).getLastAddedCutoff(),
                System.currentTimeMillis() / 1000 - LAST_ADDED_PERIOD);
        return SongLoader.getSongs(context, MediaStore.Audio.Media.DATE_ADDED + " > ?",
                new String[]{String.valueOf(cutoff)}, MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }

    /**
     * The most played songs, most plays first.
     */
    public static List<Song> getRecommendedSongs(Context context) {
        long[] ids = MusicDatabase.getInstance(context).getMostPlayed(RECOMMENDED_COUNT);
        return SongLoader.getSongsForIds(context, ids, true);
    }
}
