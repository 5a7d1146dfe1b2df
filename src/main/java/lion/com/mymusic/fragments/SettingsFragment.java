/*
 * Builds the settings screen from R.xml.preferences and connects its entries to actions: a hide
 * screen, the system equalizer, a duplicate-song scan, a sleep timer switch, a theme picker and
 * the choice of start screen. Click entries go through clickListener and value entries through
 * changeListener. changeListener returns false on every path, so the listener itself or the time
 * picker callback sets each stored value and summary. The duplicate scan loads every song on the
 * main thread, compares them in DuplicateFinderTask in the background, and opens
 * DuplicatieSongActivity with any matches. Each time the screen returns, onResume rebuilds the
 * switch state and the summaries from MusicPlayer and the stored list value.
 */
package lion.com.mymusic.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import lion.com.mymusic.MusicPlayer;
import lion.com.mymusic.R;
import lion.com.mymusic.activitys.DuplicatieSongActivity;
import lion.com.mymusic.activitys.HideActivity;
import lion.com.mymusic.activitys.ThemeSelectorActivity;
import lion.com.mymusic.loader.SongLoader;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.util.AppSettings;
import lion.com.mymusic.util.EqualizerLauncher;
import lion.com.mymusic.util.MediaScanner;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Sleep timer switch. Code sets its checked state, because changeListener never lets the
     * framework apply the toggle.
     */
    private SwitchPreference autoPausePref;
    private Preference deletePref;
    private Preference equalizerPref;
    private Preference themePref;
    /**
     * Obtained from AppSettings.getInstance in onCreate; it receives the start screen flag and
     * index chosen in changeListener.
     */
    private AppSettings playerSettings;
    /**
     * Start screen list. changeListener sets both its value and its summary by hand.
     */
    private ListPreference startScreenPref;

    /**
     * On click listener for Preferences
     */
    private Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {

            // Dispatches on the preference key. The three cases match the three preferences given
            // this listener in onCreate.
            String Key = preference.getKey();
            switch (Key) {
                case "mhide":
                    startActivity(new Intent(getActivity(),HideActivity .class));
                    break;
                case "equalizer":
                    // Open Android Equalizer
                    try {
                        Intent i = EqualizerLauncher.createEqualizerIntent();
                        // Request code 666 tags the equalizer launch. If no activity can take the
                        // intent, the catch shows a toast instead.
                        startActivityForResult(i, 666);
                    } catch (ActivityNotFoundException e) {
                        // No equalizer found
                        Toast.makeText(getActivity(), "Equalizer not found", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "delete":
                    // Loads the full song list on the calling thread. Only the pairwise comparison
                    // runs in the background task.
                    ArrayList<Song> songs = SongLoader.getAllSongs(getActivity());
                    DuplicateFinderTask task= new DuplicateFinderTask();
                    task.execute(songs);
                    break;
            }
            // Returning false leaves the click unconsumed, so the framework may still run its
            // default handling.
            return false;
        }
    };

    /**
     * On change Listener for preference
     */
    private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            final String Key = preference.getKey();
            switch (Key) {
                case "autopause":
                    // The new value is ignored and the current state decides. Turning a checked
                    // switch off clears it and writes false under autopause directly. Turning it
                    // on only opens the picker, and the switch becomes checked in onTimeSet, so
                    // cancelling the picker leaves it off.
                    if (autoPausePref.isChecked()) {
                        autoPausePref.setChecked(false);
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("autopause", false).apply();
                    } else {
                        showSleepTimePicker();
                    }
                    break;
                case "startscreen_music":
                    // Each value sets whether the last opened screen is reused, the start screen
                    // index and the list's selected index. From playlist on, the list index is the
                    // screen index plus one; for example, songs stores screen index 2 and selects
                    // index 3. Favorite and last_opened both store screen index 0 but select index
                    // 0 and 1.
                    switch ((String) newValue) {
                        case "last_opened":
                            playerSettings.setOpenLastScreen(true);
                            playerSettings.setStartScreenIndex(0);
                            startScreenPref.setValueIndex(1);
                            startScreenPref.setSummary(getString(R.string.last_opened));
                            break;
                        case "favorite":
                            playerSettings.setOpenLastScreen(false);
                            playerSettings.setStartScreenIndex(0);
                            startScreenPref.setValueIndex(0);
                            startScreenPref.setSummary(getString(R.string.favorite));
                            break;
                        case "playlist":
                            playerSettings.setOpenLastScreen(false);
                            playerSettings.setStartScreenIndex(1);
                            startScreenPref.setValueIndex(2);
                            startScreenPref.setSummary(getString(R.string.playlist));
                            break;
                        case "songs":
                            playerSettings.setOpenLastScreen(false);
                            playerSettings.setStartScreenIndex(2);
                            startScreenPref.setValueIndex(3);
                            startScreenPref.setSummary(getString(R.string.songs));
                            break;
                        case "albums":
                            playerSettings.setOpenLastScreen(false);
                            playerSettings.setStartScreenIndex(3);
                            startScreenPref.setValueIndex(4);
                            startScreenPref.setSummary(getString(R.string.albums));
                            break;
                        case "artists":
                            playerSettings.setOpenLastScreen(false);
                            playerSettings.setStartScreenIndex(4);
                            startScreenPref.setValueIndex(5);
                            startScreenPref.setSummary(getString(R.string.artists));
                            break;
                        case "genre":
                            playerSettings.setOpenLastScreen(false);
                            playerSettings.setStartScreenIndex(5);
                            startScreenPref.setValueIndex(6);
                            startScreenPref.setSummary(getString(R.string.genre));
                            break;
                        case "folder":
                            playerSettings.setOpenLastScreen(false);
                            playerSettings.setStartScreenIndex(6);
                            startScreenPref.setValueIndex(7);
                            startScreenPref.setSummary(getString(R.string.folders));
                            break;
                            default:
                                // An unknown value is rejected and nothing is changed.
                                return false;
                    }
            }
            // False is also returned after a handled change, so the framework does not apply
            // newValue itself; the code above has already applied it.
            return false;
        }
    };

    /**
     * Scans a song list for entries that share both title and artist, shows each match in a
     * spinner dialog, and opens the duplicate list when done.
     */
    private class DuplicateFinderTask extends AsyncTask<ArrayList<Song>, String, String> {
        /**
         * The dialog is built from the fragment's activity at construction, so the task is created
         * while that activity is available.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());
        /**
         * Set in onCancelled and checked once per song in doInBackground to stop the scan early.
         */
        private boolean cancelled;
        /**
         * Songs judged to be duplicates, in the order they are met; onPostExecute reads this list
         * on the main thread.
         */
        private ArrayList<Song>duplicates;
        private DuplicateFinderTask() {
            this.duplicates = new ArrayList<>();
            this.cancelled = false;
        }

        @SafeVarargs
        @Override
        final protected String doInBackground(ArrayList<Song>... params) {
            // Only the first list passed to execute is scanned.
            ArrayList<Song> songs = params[0];
            // Holds one representative per title and artist pair. The first song seen with a pair
            // stays here and each later match is added to duplicates. For example, three songs
            // with the same pair add the second and the third.
            ArrayList<Song> unique = new ArrayList<>();
            for (Song song : songs)
                if (cancelled) {
                    return null;
                } else {
                    // A song matching an earlier one by both fields is marked as duplicate
                    boolean isUnique = true;
                    Iterator<Song> iterator = unique.iterator();
                    // Each song is compared with every kept song, so the cost grows with the
                    // number of songs times the number of distinct pairs.
                    while (iterator.hasNext()) {
                        Song song2 = iterator.next();
                        if (song.title.equals(song2.title) && song.artistName.equals(song2.artistName)) {
                            this.duplicates.add(song);
                            // Sends the title and artist, on two lines, to onProgressUpdate for
                            // the dialog message.
                            publishProgress(song.title + "\n" + song.artistName);
                            isUnique = false;
                        }
                    }

                    if (isUnique) {
                        unique.add(song);
                    }
                }
            // The result string is always null; the outcome is carried in duplicates.
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // When no duplicates are found, the dialog just closes and nothing opens.
            if (this.duplicates.size() > 0) {
                Intent intent = new Intent(getActivity(), DuplicatieSongActivity.class);
                // The whole duplicates list is passed under the extra key song.
                intent.putExtra("song", duplicates);
                startActivity(intent);
            }
        }

        @Override

        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                if (values != null) {
                    // Only the first value is shown, and it replaces the previous message.
                    if (values.length > 0) {
                        progressDialog.setMessage(values[0]);
                    }
                }
            } catch (Exception e) {
                // If setting the message throws, the exception's own message is shown instead.
                progressDialog.setMessage(e.getMessage().toString());
            }
        }

        @Override

        protected void onCancelled() {
            super.onCancelled();
            this.cancelled = true;
            // Cancelling also dismisses the dialog, so it does not stay on screen.
            progressDialog.dismiss();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Spinner style, because the scan reports no count, only the current match.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setTitle("deleting...");
            this.progressDialog.show();
        }
    }

    /**
     * Opens a time picker preset to the current hour and minute in 12-hour mode. The switch is
     * turned on only when a time is confirmed.
     */
    private void showSleepTimePicker() {
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                autoPausePref.setChecked(true);
                // Hands the chosen clock time to MusicPlayer, whose timer flag and time onResume
                // reads back.
                MusicPlayer.setSleepTimer(true, hour, minute);
                // Zero-padded to two digits, so hour 7 and minute 5 become 07:05.
                String time = String.format("%02d:%02d", hour, minute);
                autoPausePref.setSummaryOn(getString(R.string.musicstop_summery, time));
            }
        };
        new TimePickerDialog(getActivity(), timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
    }


    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Preferences must be inflated before the findPreference calls below, which look them up
        // by key.
        addPreferencesFromResource(R.xml.preferences);

        playerSettings = AppSettings.getInstance(getActivity());

        equalizerPref = findPreference("equalizer");

        deletePref = findPreference("delete");

        themePref = findPreference("theme");
        // The hide entry is kept only as a local. It shares clickListener with the delete and
        // equalizer entries.
        Preference hide = findPreference("mhide");
        hide.setOnPreferenceClickListener(clickListener);
        autoPausePref = (SwitchPreference) findPreference("autopause");

        startScreenPref = (ListPreference) findPreference("startscreen_music");

        deletePref.setOnPreferenceClickListener(clickListener);

        equalizerPref.setOnPreferenceClickListener(clickListener);

        autoPausePref.setOnPreferenceChangeListener(changeListener);

        startScreenPref.setOnPreferenceChangeListener(changeListener);

        // The theme entry has no listener; the framework starts this intent when the entry is
        // clicked.
        themePref.setIntent(new Intent(getActivity(),ThemeSelectorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        // On Android 10 (API 29) and later the duplicate scan entry is disabled, so clickListener
        // never receives delete there.
        if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT)
            deletePref.setEnabled(false);

    }

    @Override

    public void onDestroy() {

        super.onDestroy();
        // Destroying the fragment also finishes the host activity, so the settings screen closes
        // with it.
        getActivity().finish();
    }

    @Override

    public void onPause() {

        super.onPause();
    }

    @Override

    public void onResume() {

        super.onResume();
        // The switch mirrors MusicPlayer's timer flag every time the screen resumes, so it shows
        // the timer state at that moment.
        if (MusicPlayer.isSleepTimerEnabled()) {

            autoPausePref.setChecked(true);

        } else

            autoPausePref.setChecked(false);
        // -1 means no time is stored. The time is zero-padded like the picker summary, so 7:05
        // shows as "07:05".
        if (!(MusicPlayer.getSleepTimerHour() == -1 || MusicPlayer.getSleepTimerMinute() == -1))
            autoPausePref.setSummaryOn(String.format("%02d:%02d", MusicPlayer.getSleepTimerHour(), MusicPlayer.getSleepTimerMinute()) + "에 음악을 정지");

        // Rebuilds the summary from the stored list value. An unmatched value keeps the current
        // summary.
        switch (startScreenPref.getValue()) {
            case "last_opened":
                startScreenPref.setSummary(getString(R.string.last_opened));
                break;
            case "favorite":
                startScreenPref.setSummary(getString(R.string.favorite));
                break;
            case "playlist":
                startScreenPref.setSummary(getString(R.string.playlist));
                break;
            case "songs":
                startScreenPref.setSummary(getString(R.string.songs));
                break;
            case "albums":
                startScreenPref.setSummary(getString(R.string.albums));
                break;
            case "artists":
                startScreenPref.setSummary(getString(R.string.artists));
                break;
            case "genre":
                startScreenPref.setSummary(getString(R.string.genre));
                break;
            case "folder":
                startScreenPref.setSummary(getString(R.string.folders));
                break;
            default:
        }

        // A media scan is requested on every resume.
        MediaScanner.scanMedia(getActivity());
    }
}
