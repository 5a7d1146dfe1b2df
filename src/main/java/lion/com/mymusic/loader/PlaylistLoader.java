/*
 * Builds a fresh list of the three automatic playlists with localized names, without reading any
 * database, so their ids are fixed and the playlists the user stored are not included.
 */
package lion.com.mymusic.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import lion.com.mymusic.R;
import lion.com.mymusic.model.Playlist;

/**
 * The three automatic playlists: -1 favourites, -2 last added, -3 recommended.
 */
public class PlaylistLoader {

    public static List<Playlist> getPlaylists(Context context) {
        List<Playlist> playlists = new ArrayList<>();
        playlists.add(new Playlist(-1, context.getString(R.string.favorite)));
        playlists.add(new Playlist(-2, context.getString(R.string.last_added)));
        playlists.add(new Playlist(-3, context.getString(R.string.recommended)));
        return playlists;
    }
}
