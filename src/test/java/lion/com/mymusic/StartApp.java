package lion.com.mymusic;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import lion.com.mymusic.activitys.MainActivity;
import lion.com.mymusic.provider.MySuggestionProvider;
import stubs.media.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Starts the app as Android would: Android's part only (the media store filled with the sample
 * library, the providers, the service binding, the players' media), then the launcher, and prints
 * its tabs and what each lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class StartApp {

    /** Does what Android does at app start; returns the bound service. */
    public static PlayService startHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        MediaStoreProvider.fillFromSample(app.getContentResolver());
        Robolectric.setupContentProvider(MySuggestionProvider.class, MySuggestionProvider.AUTHORITY);
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_data", "duration"}, null, null, null)) {
            while (c.moveToNext()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(0)),
                        new ShadowMediaPlayer.MediaInfo(c.getInt(1), 0));
            }
        }
        PlayService service = Robolectric.setupService(PlayService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                service.onBind(new Intent(app, PlayService.class)));
        return service;
    }

    @Test
    public void start() throws Exception {
        startHost();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            pager.setCurrentItem(i, false);
            idleMainLooper();
            System.out.println("== " + tabs.getTabAt(i).getText());
            Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            printTexts(tab.getView(), "   ");
        }
    }

    /** Prints each row of the lists in the view, one line a row. */
    private static void printTexts(View view, String indent) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                collect(list.getChildAt(i), row);
                if (row.length() > 0) System.out.println(indent + row);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (isShownText(view)) {
            System.out.println(indent + ((TextView) view).getText());
        }
    }

    /**
     * A visible text, not empty and not a button's word: that repeats the button's description and
     * is not read out.
     */
    static boolean isShownText(View view) {
        return view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0
                && view.getImportantForAccessibility() != View.IMPORTANT_FOR_ACCESSIBILITY_NO;
    }

    /** Adds the shown texts in the view to the row, joined by " | ". */
    static void collect(View view, StringBuilder row) {
        if (isShownText(view)) {
            row.append(row.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
