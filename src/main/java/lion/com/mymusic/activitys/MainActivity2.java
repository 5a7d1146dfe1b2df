/*
 * Forwards playback broadcasts to registered Refreshable listeners. MusicReceiver turns the meta,
 * refresh and playlist actions into calls on this activity, which loops over its listener list and
 * calls the same method on each. The receiver is registered again in every onStart and
 * unregistered in onDestroy, and it holds the activity only weakly.
 */
package lion.com.mymusic.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import lion.com.mymusic.interfaces.Refreshable;
import lion.com.mymusic.util.MediaScanner;

public class MainActivity2 extends androidx.appcompat.app.AppCompatActivity implements Refreshable {

    private MusicReceiver receiver;

    /**
     * Fan-out targets such as fragments; duplicates are kept, so a listener added twice is called
     * twice.
     */
    private final ArrayList<Refreshable> listeners = new ArrayList<Refreshable>();

    /**
     * Adding the activity itself is refused, because its own onMetaChanged and other callbacks
     * loop over this list and would call themselves without end; null is ignored.
     */
    public void addListener(Refreshable listener) {
        if (listener == this) {
			throw new UnsupportedOperationException("Override the method, don't add a listener");
		}

		if (listener != null) {
			listeners.add(listener);
		}
    }

    @Override
    public void onPlaylistChanged() {
        for (Refreshable listener : listeners) {
            if (listener != null) {
                listener.onPlaylistChanged();
            }
        }
    }

    @Override
    public void onMetaChanged() {
        for (Refreshable listener : listeners) {
            if (listener != null) {
                listener.onMetaChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        for (Refreshable listener : listeners) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receiver = new MusicReceiver(this);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // MediaScanner is given this activity during creation, before any broadcast can arrive.
        MediaScanner.setup(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering throws when the receiver is not currently registered; that error is
        // ignored so teardown always goes on to clear the listeners.
        try {
            unregisterReceiver(receiver);
        } catch (Throwable ignored) {
        }
        listeners.clear();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lion.music.playstatechanged");
        filter.addAction("com.lion.music.metachanged");
        filter.addAction("com.lion.music.refresh");
        filter.addAction("com.lion.music.playlistchanged");
        filter.addAction("com.lion.music.trackerror");
        // Each start registers again; the earlier registration is dropped first so that every
        // broadcast reaches the listeners once.
        try {
            unregisterReceiver(receiver);
        } catch (Throwable ignored) {
        }
        registerReceiver(receiver, filter);
    }

    private static final class MusicReceiver extends BroadcastReceiver {

        /**
         * Weak reference, so a registered receiver does not keep a finished activity alive; a
         * collected activity just makes onReceive do nothing.
         */
        private final WeakReference<MainActivity2> activityRef;

        public MusicReceiver(final MainActivity2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MainActivity2 activity = activityRef.get();
            if (activity != null) {
                if (action.equals("com.lion.music.metachanged")) {
                    activity.onMetaChanged();
                } else if (action.equals("com.lion.music.playstatechanged")) {
                } else if (action.equals("com.lion.music.refresh")) {
                    activity.onRefresh();
                } else if (action.equals("com.lion.music.playlistchanged")) {
                    activity.onPlaylistChanged();
                } else if (action.equals("com.lion.music.trackerror")) {
                }
            }
        }
    }
}
