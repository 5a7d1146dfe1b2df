package lion.com.mymusic;

import android.net.Uri;

// The playback service's interface. MusicPlayer is its only caller; each line says what the call does.
interface MyAidlInterface {
    // replace the queue with list and load the track at pos (-1: a random one)
    void insertTracks(in long[] list, int pos, long sourceId, int sourceType);
    // action 2: append list to the queue; 3: insert it after the current track
    void enqueueTracks(in long[] list, int action, long sourceId, int sourceType);
    void play();
    void pause();
    // true while playing
    boolean isLooping();
    boolean isPlaying();
    void next();
    void previous();
    void moveTrack(int from, int to);
    // removes the queue entry at pos when it holds id
    boolean hasTrack(long id, int pos);
    // removes the queue entries first..last, returns how many went
    int findIndex(int first, int last);
    // seeks to ms, returns the new position
    long getPositionOf(long ms);
    // the queue index of id, -1 when absent
    int indexOfId(long id);
    // plays the song at that uri
    void setDataSource(in Uri uri);
    // sleep timer: pause playback at hour:minute
    void fadeTo(boolean on, int hour, int minute);
    boolean isSleepTimerEnabled();
    int getSleepTimerHour();
    int getSleepTimerMinute();
    // shuffle mode: 0 off, 1 on
    void setRepeatMode(int mode);
    int getSessionId();
    // repeat mode: 0 none, 1 current, 2 all
    void removeTrackAt(int mode);
    int getErrorCode();
    // the current track's audio id, album id and artist id
    long getBufferedDuration();
    long getSeekPosition();
    long getBufferedPosition();
    // the current track's title, artist, album and file path
    String getArtistName();
    String getTitle();
    String getAlbumName();
    String getPath();
    // playback position and the current track's duration, in ms
    long getAlbumId();
    long getPosition();
    // the current queue index
    int getShuffleMode();
    int getPlayerState();
    int getPlaylistSize();
    long[] getQueueIds();
    // the player's audio session id
    int getBufferPercent();
    // removes every queue entry of id
    int removeTrack(long id);
    // removes the ids that are no longer in the media store
    void reloadQueue();
}
