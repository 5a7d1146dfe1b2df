package lion.com.mymusic;

import android.net.Uri;

// The playback service's interface. MusicPlayer is its only caller.
interface MyAidlInterface {
    // replaces the queue with list and loads the track at position (-1: a random one)
    void openQueue(in long[] list, int position, long sourceId, int sourceType);
    // action 2: append list to the queue; 3: insert it after the current track
    void enqueueTracks(in long[] list, int action, long sourceId, int sourceType);
    void play();
    void pause();
    boolean isPlaying();
    void next();
    void previous();
    void moveTrack(int from, int to);
    // removes the queue entry at position when it holds id
    boolean removeQueueEntry(long id, int position);
    // removes the queue entries first..last, returns how many went
    int removeTracks(int first, int last);
    // returns the new position
    long seek(long ms);
    // -1 when absent
    int indexOfId(long id);
    void playUri(in Uri uri);
    // pauses playback at hour:minute
    void setSleepTimer(boolean on, int hour, int minute);
    boolean isSleepTimerEnabled();
    int getSleepTimerHour();
    int getSleepTimerMinute();
    // 0 off, 1 on
    void setShuffleMode(int mode);
    int getShuffleMode();
    // 0 none, 1 current, 2 all
    void setRepeatMode(int mode);
    int getRepeatMode();
    // the current track's ids, -1 when nothing is loaded
    long getAudioId();
    long getAlbumId();
    long getArtistId();
    // the current track's texts, null when nothing is loaded
    String getTrackName();
    String getArtistName();
    String getAlbumName();
    String getPath();
    // in ms
    long getPosition();
    long getDuration();
    int getQueuePosition();
    int getQueueSize();
    long[] getQueueIds();
    int getAudioSessionId();
    // removes every queue entry of id
    int removeTrack(long id);
    // removes the ids that are no longer in the media store
    void reloadQueue();
}
