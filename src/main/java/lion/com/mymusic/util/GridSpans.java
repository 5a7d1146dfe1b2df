package lion.com.mymusic.util;

import android.app.Activity;

/**
 * Column count of the grids for the activity's current screen width.
 */
public class GridSpans {

    /**
     * Width in dp that one grid column takes.
     */
    private static final int COLUMN_WIDTH_DP = 180;

    public static int getSpanCount(Activity activity) {
        int widthDp = activity.getResources().getConfiguration().screenWidthDp;
        return Math.max(2, widthDp / COLUMN_WIDTH_DP);
    }
}
