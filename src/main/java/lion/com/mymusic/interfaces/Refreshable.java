package lion.com.mymusic.interfaces;

/**
 * Receives the player broadcasts that MainActivity2 forwards: playlists changed, track or play
 * state changed, library refreshed.
 */
public interface Refreshable {

    void onPlaylistChanged();

    void onMetaChanged();

    void onRefresh();
}
