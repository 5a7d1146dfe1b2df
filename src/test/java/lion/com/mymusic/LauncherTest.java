/*
 * Launches MainActivity under Robolectric on a 480 by 1600 dp screen and checks the seven tabs and
 * which one the launcher opens on. It also holds static helpers that LibraryListsTest imports to
 * drive the UI: building the settings and the activity, reaching the current tab's list, laying
 * out and reading its rows, picking toolbar menu items, tapping a row to build the screen it asks
 * for, and looking up a song's media store id. Every helper idles the main looper around its step,
 * so posted work has finished before the next assertion.
 */
package lion.com.mymusic;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lion.com.mymusic.activitys.MainActivity;
import lion.com.mymusic.fragments.AlbumsFragment;
import lion.com.mymusic.fragments.ArtistsFragment;
import lion.com.mymusic.fragments.FavoritesFragment;
import lion.com.mymusic.fragments.FoldersFragment;
import lion.com.mymusic.fragments.GenresFragment;
import lion.com.mymusic.fragments.PlaylistsFragment;
import lion.com.mymusic.fragments.SongListFragment;
import lion.com.mymusic.util.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The launcher: its seven tabs in the start screen order, and the tab it opens on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class LauncherTest {

    @Before
    public void setUp() throws Exception {
        StartApp.startHost();
    }

    @Test
    public void showsSevenTabsInOrderAndOpensOnTheStartScreenOrTheLastOpenedTab() {
        // Index 4 is the artists tab, so the first launch must open there, and its first row must
        // be the first artist by name.
        settings().setStartScreenIndex(4);
        ActivityController<MainActivity> first = launch();
        MainActivity main = first.get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        Class<?>[] kinds = {FavoritesFragment.class, PlaylistsFragment.class, SongListFragment.class,
                AlbumsFragment.class, ArtistsFragment.class, GenresFragment.class, FoldersFragment.class};
        // The loop runs to the tab count the layout reports. An eighth tab would run past kinds
        // and throw, and a missing tab fails the titles comparison below.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
            assertTrue(kinds[i].isInstance(tab(main, i)));
        }
        assertEquals(Arrays.asList("Favorites", "Playlists", "Songs", "Albums", "Artists", "Genres", "Folders"), titles);
        assertEquals(4, pager(main).getCurrentItem());
        assertEquals("Grey Atlas", rows(list(main), R.id.textTitle).get(0));

        tabs.getTabAt(5).select();
        idleMainLooper();
        // Taking the first activity through pause, stop and destroy runs its exit callbacks before
        // the next launch.
        first.pause().stop().destroy();
        // With open-last still off, selecting tab 5 earlier must not move the start, which stays
        // at index 4.
        assertEquals(4, pager(launch().get()).getCurrentItem());
        // Once open-last is turned on, the next launch opens on tab 5, the genres tab selected
        // before, whose first row is Classical.
        settings().setOpenLastScreen(true);
        MainActivity again = launch().get();
        assertEquals(5, pager(again).getCurrentItem());
        assertEquals("Classical", rows(list(again), R.id.textTitle).get(0));
    }

    // ---- shared by the list tests ----

    static AppSettings settings() {
        // Settings of the Robolectric application, the same instance the app's own code gets while
        // the application object stays the same.
        return AppSettings.getInstance(RuntimeEnvironment.getApplication());
    }

    static ActivityController<MainActivity> launch() {
        // setup() takes the activity through create, start, resume and becoming visible. Idling
        // the main looper then runs whatever those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleMainLooper();
        return controller;
    }

    static ViewPager pager(Activity main) {
        return main.findViewById(R.id.viewPager);
    }

    static Fragment tab(Activity main, int index) {
        ViewPager pager = pager(main);
        // Goes through the adapter's instantiateItem, so index is a pager position, and the result
        // is cast to Fragment.
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    /** The list the current tab shows. */
    static RecyclerView list(Activity main) {
        // Needs the current tab's fragment to have its view created. Otherwise getView returns
        // null and this throws.
        return tab(main, pager(main).getCurrentItem()).getView().findViewById(R.id.recyclerView);
    }

    /** The text of view textId in each shown row that has one. */
    static List<String> rows(RecyclerView list, int textId) {
        idleMainLooper();
        // Measures and lays out the list at 480 by 4000 px so the RecyclerView binds its rows as
        // children. Only laid-out children are read, so rows beyond that height would be missed.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // Rows without the view textId are skipped rather than failing, so rows of another
            // kind in the list are left out.
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** Picks an item of the toolbar's menu, as a tap on it does. */
    static void menu(Activity activity, int itemId) {
        idleMainLooper();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Fails with a message when the toolbar menu lacks the item, instead of the pick silently
        // doing nothing.
        assertNotNull("menu item shown", toolbar.getMenu().findItem(itemId));
        // performIdentifierAction runs the item's handling as a tap would. The idling before it
        // lets the menu be built, and the idling after it lets the resulting work finish.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idleMainLooper();
    }

    /** Taps the row whose view textId shows text, and starts the screen it asks for. */
    static Activity open(Activity from, RecyclerView list, int textId, String text) throws Exception {
        // Called only to lay the list out so its children exist to be searched.
        rows(list, textId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && view.getText().toString().equals(text)) {
                list.getChildAt(i).performClick();
                // Under Robolectric the click only records the intent on the shadow. This code
                // therefore builds the named activity class from that intent itself and sets it
                // up.
                Intent next = shadowOf(from).getNextStartedActivity();
                Activity screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                idleMainLooper();
                return screen;
            }
        }
        // Lists the texts that are shown in the failure message, so a missing row can be seen at
        // once.
        throw new AssertionError("no row " + text + " in " + rows(list, textId));
    }

    /** Selects tab index of the launcher and taps its row showing text. */
    static Activity open(Activity main, int index, int textId, String text) throws Exception {
        // Passing false switches pages without smooth scrolling.
        pager(main).setCurrentItem(index, false);
        idleMainLooper();
        return open(main, list(main), textId, text);
    }

    /** The media store id of the song with that title and album. */
    static int songId(String title, String album) {
        // try-with-resources closes the cursor. The assertion fails when no song matches, and with
        // several matches the first row's id is returned.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "title = ? AND album = ?",
                new String[]{title, album}, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }
}
