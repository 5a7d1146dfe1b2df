/*
 * Lets the user pick one of five themes from a paged gallery with a page indicator. Each page is a
 * ThemeFragment that shows a preview image and a check mark when its index matches the saved theme
 * index in AppSettings. Tapping a preview saves that index and calls notifyDataSetChanged on the
 * adapter; the adapter answers POSITION_NONE for every page, so all pages are rebuilt and each
 * re-reads the setting to update its check mark. The pager opens on the saved theme.
 */
package lion.com.mymusic.activitys;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pixelcan.inkpageindicator.InkPageIndicator;

import lion.com.mymusic.R;
import lion.com.mymusic.util.AppSettings;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class ThemeSelectorActivity extends androidx.appcompat.app.AppCompatActivity {

    private ViewPager viewPager;

    private ThemePagerAdapter pagerAdapter;

    /**
     * The adapter uses the support fragment manager, and the pager opens on the saved theme, for
     * example index 2 shows the third preview first.
     */
    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.theme));

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        InkPageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        viewPager.setCurrentItem(AppSettings.getInstance(this).getThemeIndex());
    }

    /**
     * A configuration change re-inflates the layout and rebuilds the pager, adapter and indicator
     * rather than keeping the old views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_themes);
        setupViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, with its index passed through arguments, so the framework can recreate it on its own
     * and still know which theme it shows.
     */
    public static class ThemeFragment extends Fragment {

        private int pagerIndex;

        private MaterialIconView selectedIcon;

        public static ThemeFragment newInstance(int pagerIndex) {
            Bundle args = new Bundle();
            args.putInt("pager", pagerIndex);
            ThemeFragment fragment = new ThemeFragment();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Saves the index, then reads it back, so the check mark shows only if AppSettings kept
         * the value. The cast of getActivity() throws ClassCastException under any host other than
         * ThemeSelectorActivity.
         */
        private void selectTheme(int themeresource) {
            AppSettings.getInstance(getActivity()).setThemeIndex(themeresource);
            if (AppSettings.getInstance(getActivity()).getThemeIndex() == themeresource) {
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.GONE);
            }
            ((ThemeSelectorActivity)getActivity()).pagerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
           // A missing index falls back to 0, the first theme.
           pagerIndex = getArguments().getInt("pager", 0);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_theme, container, false);
            ImageView imageView = rootView.findViewById(R.id.imageView);
            selectedIcon = rootView.findViewById(R.id.imageSelected);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTheme(pagerIndex);
                }
            });

            // Index 0 to 4 maps to theme1 to theme5; any other index leaves the image empty.
            switch (pagerIndex) {
                case 0: {
                    com.bumptech.glide.Glide.with(getActivity()).load(R.drawable.theme1).into(imageView);
                    break;
                }
                case 1: {
                    com.bumptech.glide.Glide.with(getActivity()).load(R.drawable.theme2).into(imageView);
                    break;
                }
                case 2: {
                    com.bumptech.glide.Glide.with(getActivity()).load(R.drawable.theme3).into(imageView);
                    break;
                }
                case 3: {
                    com.bumptech.glide.Glide.with(getActivity()).load(R.drawable.theme4).into(imageView);
                    break;
                }
                case 4: {
                    com.bumptech.glide.Glide.with(getActivity()).load(R.drawable.theme5).into(imageView);
                    break;
                }
            }

            // The check mark is set from the saved setting on every view creation, which is what
            // lets the adapter's full rebuild move it to the newly chosen page.
            if (AppSettings.getInstance(getActivity()).getThemeIndex() == pagerIndex) {
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.GONE);
            }

            return rootView;
        }
    }

    private class ThemePagerAdapter extends FragmentPagerAdapter {

        public ThemePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at five pages, one for each preview drawable in ThemeFragment.
            return 5;
        }

        @Override
        public int getItemPosition(Object object) {
            // recreate every page when the data set changes
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment holding its own position as the theme index.
            return ThemeFragment.newInstance(position);
        }
    }
}
