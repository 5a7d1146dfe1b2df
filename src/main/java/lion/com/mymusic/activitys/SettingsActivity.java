/*
 * Shows the settings fragment as the whole content of the activity.
 */
package lion.com.mymusic.activitys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import lion.com.mymusic.fragments.SettingsFragment;

/**
 * Hosts the settings screen, a framework PreferenceFragment.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
