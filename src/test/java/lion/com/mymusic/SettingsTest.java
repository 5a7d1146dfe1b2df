/*
 * Drives the settings screen as a user would under Robolectric and checks each result both on
 * screen and in the app's stores and player. Each test first brings up the media store, providers
 * and play service through StartApp, then launches the main screen and opens settings from its
 * menu. From there it taps preferences, answers dialogs and follows the screens they start. The
 * launcher, settings and fragment fields carry that state between helpers, so openSettings must
 * run before click, chooseStartScreen, pickSleepTime or settingsAfterFinder. The main looper only
 * advances when a helper idles it, so every tap is followed by idling before results are read.
 */
package lion.com.mymusic;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import lion.com.mymusic.activitys.DuplicatieSongActivity;
import lion.com.mymusic.activitys.HideActivity;
import lion.com.mymusic.activitys.MainActivity;
import lion.com.mymusic.activitys.MusicPlayingActivity5;
import lion.com.mymusic.activitys.SettingsActivity;
import lion.com.mymusic.activitys.ThemeSelectorActivity;
import lion.com.mymusic.data.HiddenSongStore;
import lion.com.mymusic.fragments.SettingsFragment;
import lion.com.mymusic.loader.SongLoader;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.util.AppSettings;
import lion.com.mymusic.util.EqualizerLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The settings screen, opened from the launcher's menu, and the screens it leads to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class SettingsTest {

    /**
     * Robolectric's application context, used for the song loaders, the hidden-song store and the
     * content resolver.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set before every test; settings and fragment stay null until openSettings runs.
     */
    private MainActivity launcher;
    private SettingsActivity settings;
    private SettingsFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Runs before the launcher is built, so it finds the sample library and the bound play
        // service.
        StartApp.startHost();
        launcher = launch();
    }

    @Test
    public void hiddenSongScreenUnhidesSong() {
        // get(0) throws if the sample library holds no song of that title.
        Song sky = SongLoader.searchSongs(app, "Static Sky").get(0);
        // hideSong takes an int, hence the cast.
        new HiddenSongStore(app).hideSong((int) sky.id);
        // Hiding alone already drops the song from the full song list, before any screen is
        // involved.
        assertFalse(ids(SongLoader.getAllSongs(app)).contains(sky.id));
        openSettings();
        click("mhide");
        // follow builds the hidden-songs screen from the intent that settings started on the tap.
        HideActivity hidden = follow(settings, HideActivity.class);
        RecyclerView list = hidden.findViewById(R.id.recyclerView);
        assertEquals(List.of("Static Sky | The Lanterns"), rows(list));
        // The row's more button opens a popup menu, and the unhide entry is run by its id through
        // that menu.
        list.getChildAt(0).findViewById(R.id.btnMore).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_unhide, 0);
        idleMainLooper();

        // Unhiding the only hidden song leaves the list empty, so the no-songs text shows.
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.textNoSongs).getVisibility());
        assertTrue(ids(SongLoader.getAllSongs(app)).contains(sky.id));
    }

    @Test
    public void duplicateFinderListsCopyAndItsScreenDeletesIt() {
        // The first Static Sky in library order is the one that should survive the delete.
        long original = SongLoader.getAllSongs(app).stream().filter(s -> s.title.equals("Static Sky")).findFirst().get().id;
        openSettings();
        DuplicatieSongActivity screen = findDuplicates();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(List.of("Static Sky | The Lanterns"), rows(list));
        // Tapping the row selects the copy before the screen's delete action runs.
        list.getChildAt(0).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        // The screen finishes once deleting is done; waitFor keeps the looper and background work
        // going until then.
        waitFor(screen::isFinishing);

        assertEquals(List.of(original), ids(SongLoader.searchSongs(app, "Static Sky")));
        // One song fewer than before the copy was deleted.
        assertEquals(11, SongLoader.getAllSongs(app).size());
    }

    /** Three copies of a song: the two later ones are listed, each once; the same title by another artist is none. */
    @Test
    public void duplicatesAreLaterSongsWithSameTitleAndArtist() {
        // Same title and artist as the sample song, so this is one more copy.
        insertSong("Static Sky", "The Lanterns", "/storage/emulated/0/Music/Rock/static_sky_copy.mp3");
        // Same title but another artist, so it must not count as a duplicate.
        insertSong("Static Sky", "Grey Atlas", "/storage/emulated/0/Music/Rock/static_sky_grey.mp3");
        List<Song> lanterns = new ArrayList<>();
        // Collects the three Lanterns copies in library order, which the finder also follows.
        for (Song song : SongLoader.getAllSongs(app)) {
            if (song.title.equals("Static Sky") && song.artistName.equals("The Lanterns")) lanterns.add(song);
        }
        openSettings();

        // The finder's result travels as the serializable "song" extra of the screen it starts,
        // read here without building that screen.
        List<Song> duplicates = (List<Song>) shadowOf(settingsAfterFinder()).getNextStartedActivity()
                .getSerializableExtra("song");
        // With copies [a, b, c] in library order, subList(1, 3) gives [b, c], the two later ones.
        assertEquals(ids(lanterns.subList(1, 3)), ids(duplicates));
    }

    @Test
    public void sleepTimerPausesAtPickedTimeUnlessSwitchedOff() {
        long[] all = ids(SongLoader.getAllSongs(app)).stream().mapToLong(Long::longValue).toArray();
        // Queues the whole library and starts at its first song.
        MusicPlayer.playSongs(launcher, all, 0, -1L, EqualizerLauncher.PlaySource.NA, false);
        idleMainLooper();
        assertTrue(MusicPlayer.isPlaying());
        openSettings();
        // The "autopause" switch is the sleep timer.
        SwitchPreference timer = (SwitchPreference) fragment.findPreference("autopause");

        Calendar at = pickSleepTime();
        assertTrue(timer.isChecked());
        // The summary shows the picked time as two-digit hours and minutes; for example, 9:05
        // shows as "09:05".
        assertEquals(app.getString(R.string.musicstop_summery,
                String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))), timer.getSummaryOn());
        assertTrue(MusicPlayer.isSleepTimerEnabled());
        // Only the minute is compared, since the hour check is left to the summary.
        assertEquals(at.get(Calendar.MINUTE), MusicPlayer.getSleepTimerMinute());
        // The picked minute starts between one and two minutes from now, because the pick drops
        // the seconds, so playback goes on after 50 seconds.
        idleFor(Duration.ofSeconds(50));
        assertTrue(MusicPlayer.isPlaying());
        // After three more minutes the picked minute has passed, so the timer has paused playback.
        idleFor(Duration.ofMinutes(3));
        assertFalse(MusicPlayer.isPlaying());

        // Playback is resumed, so the second half can show that a switched-off timer no longer
        // pauses.
        MusicPlayer.togglePlayPause();
        // Sets a time again, then tapping the switch a second time turns the timer off.
        pickSleepTime();
        click("autopause");
        assertFalse(timer.isChecked());
        assertFalse(MusicPlayer.isSleepTimerEnabled());
        idleFor(Duration.ofMinutes(3));
        assertTrue(MusicPlayer.isPlaying());
    }

    /** The time set shows zero-padded when the screen is opened again. */
    @Test
    public void sleepTimeShownZeroPadded() {
        // Stores the switch as on before the screen opens; commit writes synchronously, so the
        // fragment reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autopause", true).commit();
        // The hour 7 and minute 5 are single digits, so the summary must pad them to "07:05".
        MusicPlayer.setSleepTimer(true, 7, 5);
        openSettings();
        SwitchPreference timer = (SwitchPreference) fragment.findPreference("autopause");
        assertTrue(timer.isChecked());
        assertTrue(timer.getSummaryOn().toString(), timer.getSummaryOn().toString().startsWith("07:05"));
    }

    @Test
    public void startScreenIsTheTabTheLauncherOpensOn() {
        openSettings();
        chooseStartScreen("albums");
        assertEquals(app.getString(R.string.albums), fragment.findPreference("startscreen_music").getSummary());
        // A freshly launched launcher opens on the Albums page, which is index 3.
        assertEquals(3, openTab(launch()));
    }

    /** Favorites after "last opened": the launcher opens Favorites, not the tab shown last. */
    @Test
    public void favoriteStartScreenOpensFavorites() {
        openSettings();
        chooseStartScreen("last_opened");
        ((ViewPager) launch().findViewById(R.id.viewPager)).setCurrentItem(4);
        // Under "last opened" the next launch restores the page the earlier launcher showed last.
        assertEquals(4, openTab(launch()));
        chooseStartScreen("favorite");
        // "favorite" opens on page 0 even though page 4 was shown last.
        assertEquals(0, openTab(launch()));
    }

    @Test
    public void pickedThemeIsTheNowPlayingScreenAndIsChecked() {
        openSettings();
        click("theme");
        ThemeSelectorActivity themes = follow(settings, ThemeSelectorActivity.class);
        ViewPager pager = themes.findViewById(R.id.viewPager);
        // At first only page 0 shows the check mark.
        assertEquals(List.of(0), checkedPages(themes));
        // Jumping without smooth scrolling creates page 4's fragment, so its view exists for the
        // tap.
        pager.setCurrentItem(4, false);
        idleMainLooper();
        // Tapping a page's image picks that theme.
        page(themes, 4).findViewById(R.id.imageView).performClick();
        idleMainLooper();

        assertEquals(4, AppSettings.getInstance(app).getThemeIndex());
        // The check mark moves to page 4 and leaves page 0.
        assertEquals(List.of(4), checkedPages(themes));
        launcher.findViewById(R.id.layout_mini).performClick();
        // With theme 4 picked, tapping the mini player starts MusicPlayingActivity5.
        assertEquals(MusicPlayingActivity5.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- the user's steps

    private static MainActivity launch() {
        // setup runs the activity through resume, and idling runs its posted work so the pager and
        // lists are filled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();
        return activity;
    }

    private static int openTab(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
    }

    /** Settings from the launcher's menu. */
    private void openSettings() {
        // Taps the options-menu entry, which starts SettingsActivity; follow then builds it from
        // that intent.
        shadowOf(launcher).clickMenuItem(R.id.action_settings);
        settings = follow(launcher, SettingsActivity.class);
        // The settings fragment is a platform fragment placed in the content view, hence
        // getFragmentManager rather than the support manager.
        fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference with that key in the settings list. */
    private void click(String key) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // The root adapter lists the screen's preferences in shown order, including category rows.
        ListAdapter items = screen.getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (key.equals(((Preference) items.getItem(i)).getKey())) {
                // onItemClick at the adapter position is how PreferenceScreen handles a tap, so
                // listeners and dialogs run as for a real tap.
                screen.onItemClick(null, null, i, 0);
                idleMainLooper();
                return;
            }
        }
        // Reached only if no listed preference has the key.
        fail("no preference " + key);
    }

    private void chooseStartScreen(String value) {
        click("startscreen_music");
        ListPreference list = (ListPreference) fragment.findPreference("startscreen_music");
        // Picks the dialog row at the position of the value in the list's entry values.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(list.findIndexOfValue(value));
        idleMainLooper();
    }

    /** Turns the timer on and picks two minutes from now in the time picker; returns that time. */
    private Calendar pickSleepTime() {
        click("autopause");
        Calendar at = Calendar.getInstance();
        // Calendar carries the minute over into the hour and day; for example, 23:59 becomes
        // 00:01.
        at.add(Calendar.MINUTE, 2);
        // The switch's tap opens the time picker; the positive button confirms the time.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        return at;
    }

    /**
     * The duplicate finder, which the settings list shows disabled on this Android version (it
     * deletes files); its click handler is run as a tap would run it. Returns the settings screen
     * once the finder is done.
     */
    private SettingsActivity settingsAfterFinder() {
        Preference finder = fragment.findPreference("delete");
        // The preference is disabled, so a tap through click would not reach the handler; the
        // handler is run directly.
        finder.getOnPreferenceClickListener().onPreferenceClick(finder);
        // Waits until the finder has started a screen, which means its search is done.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        return settings;
    }

    private DuplicatieSongActivity findDuplicates() {
        return follow(settingsAfterFinder(), DuplicatieSongActivity.class);
    }

    private void insertSong(String title, String artist, String path) {
        // Uses raw media store column names; the duration is 176000 ms and the album is "Copies".
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", "Copies");
        values.put("_data", path);
        values.put("duration", 176000);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private List<Integer> checkedPages(ThemeSelectorActivity themes) {
        List<Integer> checked = new ArrayList<>();
        for (Fragment page : themes.getSupportFragmentManager().getFragments()) {
            // Only pages whose view exists are checked, so pages the pager has not created yet
            // never count.
            if (page instanceof ThemeSelectorActivity.ThemeFragment && page.getView() != null
                    && page.getView().findViewById(R.id.imageSelected).getVisibility() == View.VISIBLE) {
                // The page index comes from the fragment's "pager" argument, not from its place in
                // the fragment list.
                checked.add(page.getArguments().getInt("pager"));
            }
        }
        return checked;
    }

    private static View page(ThemeSelectorActivity themes, int index) {
        for (Fragment page : themes.getSupportFragmentManager().getFragments()) {
            // Returns null if that page's view has not been created.
            if (page instanceof ThemeSelectorActivity.ThemeFragment && page.getArguments().getInt("pager") == index) {
                return page.getView();
            }
        }
        // Thrown when the pager holds no fragment for that index.
        throw new AssertionError("no page " + index);
    }

    // ---- shared with SearchTest

    /** Starts the activity that from last started, checking it is of that class. */
    static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the queue, so each call moves on to the next
        // started screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(cls, intent).setup().get();
        idleMainLooper();
        return next;
    }

    /** The texts shown in each row of the list, joined by " | ". */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only rows laid out as children are read; the tall screen qualifier lets more rows be
        // laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            StartApp.collect(list.getChildAt(i), row);
            rows.add(row.toString());
        }
        return rows;
    }

    /** Runs the main thread until the condition holds; background work runs meanwhile. */
    static void waitFor(BooleanSupplier condition) {
        // Wall-clock limit of 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Moves the looper clock 20 ms, then sleeps 5 ms in real time so background threads
            // can post their results.
            idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void idleFor(Duration time) {
        // Runs every main-thread message that falls due within that span of looper time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(time);
    }

    static List<Long> ids(List<Song> songs) {
        List<Long> ids = new ArrayList<>();
        // Keeps the songs' order, so comparisons also check ordering.
        for (Song song : songs) ids.add(song.id);
        return ids;
    }
}
