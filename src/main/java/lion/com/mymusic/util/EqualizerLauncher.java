package lion.com.mymusic.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;

import lion.com.mymusic.MusicPlayer;
import lion.com.mymusic.R;
import lion.com.mymusic.loader.SongLoader;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.provider.FavoriteManager;
import lion.com.mymusic.provider.MusicDatabase;

/**
 * Actions on tracks that hand over to the system: the equalizer, sharing, the ringtone and
 * deleting; and clearing the automatic playlists.
 */
public class EqualizerLauncher {

    /**
     * Where a queue was started from, passed on to the player.
     */
    public enum PlaySource {
        NA(0);

        public final int value;

        PlaySource(int value) {
            this.value = value;
        }
    }

    /**
     * Opens the system equalizer for the player's audio session.
     */
    public static Intent createEqualizerIntent() {
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayer.getAudioSession());
        return intent;
    }

    /**
     * Offers the track's audio to the apps that can receive it.
     */
    public static void shareSong(Context context, long id) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, trackUri(id));
        Intent chooser = Intent.createChooser(share, context.getString(R.string.share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Makes the song the phone's ringtone. Without leave to change system settings, that settings
     * screen opens instead.
     */
    public static void setRingtone(Context context, Song song) {
        if (!Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, trackUri(song.id));
    }

    /**
     * Deletes the tracks' files and their rows in the media store.
     */
    public static void deleteTracks(Context context, long[] ids) {
        for (Song song : SongLoader.getSongsForIds(context, ids, false)) {
            if (song.filePath != null) new File(song.filePath).delete();
        }
        for (long id : ids) {
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Empties the favourites (-1).
     */
    public static void clearMyList(Context context) {
        FavoriteManager.getInstance(context).clear();
    }

    /**
     * Empties the last added list (-2): only songs added from now on are in it.
     */
    public static void clearLastAdded(Context context) {
        AppSettings.getInstance(context).setLastAddedCutoff(System.currentTimeMillis() / 1000);
    }

    /**
     * Empties the recommended list (-3) by forgetting the play counts.
     */
    public static void clearRecommended(Context context) {
        MusicDatabase.getInstance(context).clearPlays();
    }

    private static Uri trackUri(long id) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }
}
