package lion.com.mymusic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

/**
 * The player's settings, kept in the default SharedPreferences beside the settings screen's own
 * keys. One instance per process.
 */
public class AppSettings {

    private static final String KEY_ALBUM_GRID = "album_grid";
    private static final String KEY_ARTIST_GRID = "artist_grid";
    private static final String KEY_ALBUM_SORT = "album_sort_order";
    private static final String KEY_ARTIST_SORT = "artist_sort_order";
    private static final String KEY_SONG_SORT = "song_sort_order";
    private static final String KEY_THEME = "theme_index";
    private static final String KEY_START_SCREEN = "start_screen_index";
    private static final String KEY_OPEN_LAST = "open_last_screen";
    private static final String KEY_LAST_SCREEN = "last_opened_screen";
    private static final String KEY_GRADIENT_START = "gradient_start";
    private static final String KEY_GRADIENT_END = "gradient_end";
    private static final String KEY_LAST_ADDED_CUTOFF = "last_added_cutoff";

    /**
     * Start screen index of the songs tab (0 favourites, 1 playlists, 2 songs, 3 albums,
     * 4 artists, 5 genres, 6 folders).
     */
    private static final int DEFAULT_START_SCREEN = 2;

    private static AppSettings instance;

    private final Context app;
    private final SharedPreferences prefs;

    private AppSettings(Context app) {
        this.app = app;
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * One instance per application object; a new application object gets a new one.
     */
    public static synchronized AppSettings getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new AppSettings(app);
        }
        return instance;
    }

    public boolean isAlbumGrid() {
        return prefs.getBoolean(KEY_ALBUM_GRID, false);
    }

    public void setAlbumGrid(boolean grid) {
        prefs.edit().putBoolean(KEY_ALBUM_GRID, grid).apply();
    }

    public boolean isArtistGrid() {
        return prefs.getBoolean(KEY_ARTIST_GRID, false);
    }

    public void setArtistGrid(boolean grid) {
        prefs.edit().putBoolean(KEY_ARTIST_GRID, grid).apply();
    }

    /**
     * ORDER BY clause for the albums list, over MediaStore.Audio.Albums columns.
     */
    public String getAlbumSortOrder() {
        return prefs.getString(KEY_ALBUM_SORT, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    public void setAlbumSortOrder(String sortOrder) {
        prefs.edit().putString(KEY_ALBUM_SORT, sortOrder).apply();
    }

    /**
     * ORDER BY clause for the artists list, over MediaStore.Audio.Artists columns.
     */
    public String getArtistSortOrder() {
        return prefs.getString(KEY_ARTIST_SORT, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
    }

    public void setArtistSortOrder(String sortOrder) {
        prefs.edit().putString(KEY_ARTIST_SORT, sortOrder).apply();
    }

    /**
     * ORDER BY clause for the songs list, over MediaStore.Audio.Media columns.
     */
    public String getSongSortOrder() {
        return prefs.getString(KEY_SONG_SORT, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    public void setSongSortOrder(String sortOrder) {
        prefs.edit().putString(KEY_SONG_SORT, sortOrder).apply();
    }

    /**
     * The picked theme, 0 to 4, which is also the now-playing screen that opens.
     */
    public int getThemeIndex() {
        return prefs.getInt(KEY_THEME, 0);
    }

    public void setThemeIndex(int index) {
        prefs.edit().putInt(KEY_THEME, index).apply();
    }

    public int getStartScreenIndex() {
        return prefs.getInt(KEY_START_SCREEN, DEFAULT_START_SCREEN);
    }

    public void setStartScreenIndex(int index) {
        prefs.edit().putInt(KEY_START_SCREEN, index).apply();
    }

    /**
     * True when the start opens the tab that was shown last instead of the start screen index.
     */
    public boolean isOpenLastScreen() {
        return prefs.getBoolean(KEY_OPEN_LAST, false);
    }

    public void setOpenLastScreen(boolean openLast) {
        prefs.edit().putBoolean(KEY_OPEN_LAST, openLast).apply();
    }

    public int getLastOpenedScreen() {
        return prefs.getInt(KEY_LAST_SCREEN, DEFAULT_START_SCREEN);
    }

    public void setLastOpenedScreen(int index) {
        prefs.edit().putInt(KEY_LAST_SCREEN, index).apply();
    }

    /**
     * Top colour of the screens' background gradient.
     */
    public int getGradientStart() {
        return prefs.getInt(KEY_GRADIENT_START, 0xFF3F51B5);
    }

    /**
     * Bottom colour of the screens' background gradient.
     */
    public int getGradientEnd() {
        return prefs.getInt(KEY_GRADIENT_END, 0xFF101020);
    }

    /**
     * Songs added to the media store before this time (seconds, like date_added) are not in the
     * last added list.
     */
    public long getLastAddedCutoff() {
        return prefs.getLong(KEY_LAST_ADDED_CUTOFF, 0);
    }

    public void setLastAddedCutoff(long seconds) {
        prefs.edit().putLong(KEY_LAST_ADDED_CUTOFF, seconds).apply();
    }
}
