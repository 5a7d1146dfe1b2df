/*
 * Shows the library lists as tabs in a ViewPager, binds the player service through MusicPlayer for
 * the activity's life and adds a search action. The pager opens on either the last page shown or
 * the configured start page and saves each page the user selects.
 */
package lion.com.mymusic.activitys;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import lion.com.mymusic.MusicPlayer;
import lion.com.mymusic.R;
import lion.com.mymusic.fragments.AlbumsFragment;
import lion.com.mymusic.fragments.ArtistsFragment;
import lion.com.mymusic.fragments.FavoritesFragment;
import lion.com.mymusic.fragments.FoldersFragment;
import lion.com.mymusic.fragments.GenresFragment;
import lion.com.mymusic.fragments.PlaylistsFragment;
import lion.com.mymusic.fragments.SongListFragment;
import lion.com.mymusic.util.AppSettings;

/**
 * The start screen: the seven lists in tabs, in the order the start screen setting numbers them,
 * and the mini player. It binds the player service for as long as it lives.
 */
public class MainActivity extends BaseActivity implements ServiceConnection {

    /**
     * Titles by page index; getItem's switch must follow the same order, and getCount uses this
     * length, so a new tab needs both.
     */
    private static final int[] TITLES = { R.string.favorite, R.string.playlist, R.string.songs,
            R.string.albums, R.string.artists, R.string.genre, R.string.folders };

    /**
     * Kept only to unbind in onDestroy.
     */
    private MusicPlayer.ServiceBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        binding = MusicPlayer.bind(this, this);

        ViewPager viewPager = findViewById(R.id.viewPager);
        // FragmentPagerAdapter calls getItem only for a page it has not created yet; any index
        // from 6 up gets the folders list.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return new FavoritesFragment();
                    case 1: return new PlaylistsFragment();
                    case 2: return new SongListFragment();
                    case 3: return new AlbumsFragment();
                    case 4: return new ArtistsFragment();
                    case 5: return new GenresFragment();
                    default: return new FoldersFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        final AppSettings settings = AppSettings.getInstance(this);
        // The listener is added after this, so restoring the page does not itself save a page.
        viewPager.setCurrentItem(settings.isOpenLastScreen()
                ? settings.getLastOpenedScreen() : settings.getStartScreenIndex());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Saves every page the user selects, for the next start when "open last screen" is
                // on.
                settings.setLastOpenedScreen(position);
            }
        });
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // the mini player shows what the service already holds
        onMetaChanged();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    protected void onDestroy() {
        // Unbinds before super tears the activity down.
        MusicPlayer.unbind(binding);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search action is added in code; IF_ROOM lets it fall into the overflow menu on
        // narrow bars.
        menu.add(Menu.NONE, R.id.action_search, Menu.NONE, R.string.action_search)
                .setIcon(android.R.drawable.ic_menu_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
