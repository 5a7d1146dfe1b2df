package lion.com.mymusic.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.util.Locale;

/**
 * Keeps the media store up to date with the music directory, and formats play times.
 */
public class MediaScanner {

    private static boolean scanned;

    /**
     * Scans the music directory once per run of the app, at the first start of the main screen.
     */
    public static void setup(Context context) {
        if (scanned) return;
        scanned = true;
        scanMedia(context);
    }

    /**
     * Asks the media scanner to scan the music directory, so new and removed files show in the
     * lists.
     */
    public static void scanMedia(Context context) {
        String music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{music}, null, null);
    }

    /**
     * Milliseconds as m:ss, e.g. 185000 gives "3:05".
     */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
