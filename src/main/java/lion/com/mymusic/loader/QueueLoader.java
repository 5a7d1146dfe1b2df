package lion.com.mymusic.loader;

import android.content.Context;

import java.util.ArrayList;

import lion.com.mymusic.MusicPlayer;
import lion.com.mymusic.model.Song;

/**
 * The player's queue as songs, in queue order.
 */
public class QueueLoader {

    public static ArrayList<Song> getQueue(Context context) {
        return SongLoader.getSongsForIds(context, MusicPlayer.getQueue(), false);
    }
}
