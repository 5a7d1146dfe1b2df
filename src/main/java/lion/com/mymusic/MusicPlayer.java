/*
 * Wraps a bound playback service binder, held in the static player field, behind static calls for
 * playback, queue, repeat and shuffle, track info and the sleep timer. bind starts PlayService and
 * binds it through a ContextWrapper over the activity, or over its parent when it has one. It
 * records a ServiceConnectionProxy in connections keyed by that wrapper; the proxy sets player on
 * connect and clears it on disconnect. Until that connect arrives, and whenever a binder call
 * throws, nearly every method does nothing or returns a fallback (0, -1, null, false or an empty
 * queue) instead of failing. unbind drops the wrapper's entry and clears player once no
 * connections remain.
 */
package lion.com.mymusic;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;
import java.util.WeakHashMap;

import lion.com.mymusic.activitys.MainActivity2;
import lion.com.mymusic.data.HiddenSongStore;
import lion.com.mymusic.loader.SongLoader;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.util.EqualizerLauncher;

public class MusicPlayer {
	/**
	 * Set from the binder in ServiceConnectionProxy.onServiceConnected and cleared on disconnect
	 * or by unbind; while it is null the forwarding methods fall back to their defaults.
	 */
	public static MyAidlInterface player;

	/**
	 * Keyed by the ContextWrapper made in bind, with weak keys so an entry can go once its wrapper
	 * is unreachable; unbind clears player only when this map is empty.
	 */
	private static final WeakHashMap<Context, ServiceConnectionProxy> connections;

	/**
	 * Forwards the move to the service; any failure, including no service, is silently ignored.
	 */
	public static void moveItem(final int from, final int to) {
		try {
			if (MusicPlayer.player != null) {
				MusicPlayer.player.moveTrack(from, to);
			}
		} catch (Exception ex) {}
	}

	public static void skipToNext() {
		try {
			if (MusicPlayer.player != null) {
				MusicPlayer.player.next();
			}
		} catch (Exception ex) {}
	}

	public static final void playUri(final Uri dataSource) {
		if (MusicPlayer.player != null) {
			try {
				MusicPlayer.player.playUri(dataSource);
			} catch (Exception ex) {}
		}
	}

	/**
	 * A null or empty list, or no service, returns without touching the queue. With shuffle, shuffle
	 * is switched on and the queue starts at a random track instead of position.
	 */
	public static void playSongs(final Context context, final long[] list, int position, final long sourceId, final EqualizerLauncher.PlaySource playSource, final boolean shuffle) {
		if (list == null || list.length == 0 || MusicPlayer.player == null) {
			return;
		}
		try {
			if (shuffle) {
				MusicPlayer.player.setShuffleMode(1);
			}
			final long currentSongId = MusicPlayer.player.getAudioId();
			final int currentIndex = getCurrentIndex();
			// The queue is reloaded unless position is the current index, the id at position is
			// the current song, and the whole list equals the current queue. Otherwise play() only
			// resumes. position == -1 is tested first, so list[-1] is never read. A position past
			// the list end throws and is caught below.
			if (position == -1 || currentIndex != position || currentSongId != list[position] || !Arrays.equals(list, getQueue())) {
				// Only position -1 can reach this line negative; with shuffle off, position -1
				// becomes openQueue(list, 0, ...), so playback starts at the first track.
				if (position < 0) {
					position = 0;
				}
				MusicPlayer.player.openQueue(list, shuffle ? -1 : position, sourceId, playSource.value);
			}
			// Runs on both paths: after a reload it starts the new queue, otherwise it resumes the
			// current one.
			MusicPlayer.player.play();
		} catch (Exception ex) {
			Log.d("jsYun", String.valueOf(ex.getMessage()));
		}
	}

	public static void enqueueSongs(final Context context, final long[] list, final long sourceId, final EqualizerLauncher.PlaySource playSource) {
		if (MusicPlayer.player == null) {
			return;
		}
		try {
			// Differs from enqueueSongsNext only in the mode argument, 2 here and 3 there. A null
			// list throws on list.length, so no toast is shown.
			MusicPlayer.player.enqueueTracks(list, 2, sourceId, playSource.value);
			// The toast is shown only after enqueueTracks returns without throwing; with 3 ids, 3
			// both selects the plural form and fills its count.
			Toast.makeText(context, getPluralString(context, R.plurals.NNNtrackstoqueue, list.length), Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {}
	}

	public static void togglePlayPause() {
		try {
			if (MusicPlayer.player != null) {
				if (MusicPlayer.player.isPlaying()) {
					MusicPlayer.player.pause();
				} else {
					MusicPlayer.player.play();
				}
			}
		} catch (Exception ex) {}
	}

	/**
	 * Returns 0 both when no service is bound and when the call throws.
	 */
	public static final long getPosition() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.getPosition();
			} catch (Exception ex) {
				return 0L;
			}
		}
		return 0L;
	}

	/**
	 * Goes through a service intent rather than the binder, so it works even while player is null.
	 * force selects the forced action.
	 */
	public static void playPrevious(final Context context, final boolean force) {
		final Intent intent = new Intent(context, PlayService.class);
		if (force) {
			intent.setAction("com.lion.music.previous.force");
		} else {
			intent.setAction("com.lion.music.previous");
		}
		context.startService(intent);
	}

	public static void skipToPrevious() {
		try {
			if (MusicPlayer.player != null) {
				MusicPlayer.player.previous();
			}
		} catch (Exception ex) {}
	}

	/**
	 * Falls back to 0, the first queue index, when unbound or when the call fails.
	 */
	public static final int getPositionOf(final long id) {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.indexOfId(id);
			} catch (Exception ex) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * False both when the service reports no removal and when it is unbound or throws.
	 */
	public static final boolean removeQueueEntry(final long id, final int position) {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.removeQueueEntry(id, position);
			} catch (Exception ex) {
				return false;
			}
		}
		return false;
	}

	public static void seek(final long position) {
		if (MusicPlayer.player != null) {
			try {
				MusicPlayer.player.seek(position);
			} catch (Exception ex) {}
		}
	}

	public static final void setSleepTimer(final boolean on, final int hour, final int minute) {
		if (MusicPlayer.player != null) {
			try {
				MusicPlayer.player.setSleepTimer(on, hour, minute);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * A null binding, or a wrapper no longer in connections, returns without unbinding; player
	 * survives while any other context is still bound.
	 */
	public static void unbind(final ServiceBinding serviceBinding) {
		if (serviceBinding == null) {
			return;
		}
		final ContextWrapper wrapper = serviceBinding.wrapper;
		final ServiceConnectionProxy serviceConnectionProxy = MusicPlayer.connections.remove(wrapper);
		if (serviceConnectionProxy == null) {
			return;
		}
		wrapper.unbindService(serviceConnectionProxy);
		if (MusicPlayer.connections.isEmpty()) {
			MusicPlayer.player = null;
		}
	}

	public static void enqueueSongsNext(final Context context, final long[] list, final long sourceId, final EqualizerLauncher.PlaySource playSource) {
		if (MusicPlayer.player == null) {
			return;
		}
		try {
			MusicPlayer.player.enqueueTracks(list, 3, sourceId, playSource.value);
			Toast.makeText(context, getPluralString(context, R.plurals.NNNtrackstoqueue, list.length), Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {}
	}

	/**
	 * count both selects the quantity form and fills the single format argument.
	 */
	public static final String getPluralString(final Context context, final int id, final int count) {
		return context.getResources().getQuantityString(id, count, count);
	}

	/**
	 * Hidden songs are loaded before binding. The service is started explicitly because
	 * bindService is called with flags 0, without BIND_AUTO_CREATE, so binding alone does not
	 * create it. A failed bind returns null and leaves connections unchanged.
	 */
	public static final ServiceBinding bind(final MainActivity2 mainActivity, final ServiceConnection serviceConnection) {
		new HiddenSongStore(mainActivity).load();
		Activity parent = mainActivity;
		if (mainActivity.getParent() != null) {
			parent = mainActivity.getParent();
		}
		// This wrapper is both the connections key and the context unbind later uses to call
		// unbindService.
		ContextWrapper wrapper = new ContextWrapper(parent);
		wrapper.startService(new Intent(wrapper, PlayService.class));
		// The proxy keeps the application context and later passes it to onServiceReady.
		final ServiceConnectionProxy serviceConnectionProxy = new ServiceConnectionProxy(serviceConnection, wrapper.getApplicationContext());
		if (wrapper.bindService(new Intent().setClass(wrapper, PlayService.class), serviceConnectionProxy, 0)) {
			MusicPlayer.connections.put(wrapper, serviceConnectionProxy);
			return new ServiceBinding(wrapper);
		}
		return null;
	}

	public static void clearQueue() {
		if (MusicPlayer.player != null) {
			try {
				// The range from index 0 to Integer.MAX_VALUE covers every queue entry, whatever
				// the queue's length.
				MusicPlayer.player.removeTracks(0, Integer.MAX_VALUE);
			} catch (Exception ex) {
				Log.d("jsYun", String.valueOf(ex.getMessage()));
			}
		}
	}

	/**
	 * Looks up MediaStore playlists by exact name; when none match, it inserts a row and parses
	 * the new id from the last path segment of the returned URI. A null or empty name returns -1
	 * without a query.
	 */
	public static final long getOrCreatePlaylist(final Context context, final String name) {
		if (name != null && name.length() > 0) {
			final ContentResolver contentResolver = context.getContentResolver();
			final Cursor query = contentResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] { "name" }, "name = ?", new String[] { name }, null);
			if (query.getCount() <= 0) {
				query.close();
				final ContentValues contentValues = new ContentValues(1);
				contentValues.put("name", name);
				return Long.valueOf(contentResolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, contentValues).getLastPathSegment());
			}
			if (query != null) {
				query.close();
			}
		}
		return -1L;
	}

	/**
	 * One shared zero-length array, so getQueue never returns null and Arrays.equals in playSongs
	 * compares against an empty queue when unbound.
	 */
	private static final long[] emptyQueue;

	static {
		connections = new WeakHashMap<>();
		emptyQueue = new long[0];
	}

	/**
	 * Moves the repeat mode on: 0 gives 2, 2 gives 1, anything else gives 0. Leaving 2 also
	 * switches shuffle off when it is on.
	 */
	public static void cycleRepeatMode() {
		try {
			if (MusicPlayer.player == null) {
				return;
			}

			switch (MusicPlayer.player.getRepeatMode()) {
				case 0: {
					MusicPlayer.player.setRepeatMode(2);
					break;
				}
				case 2: {
					MusicPlayer.player.setRepeatMode(1);
					if (MusicPlayer.player.getShuffleMode() != 0) {
						MusicPlayer.player.setShuffleMode(0);
						return;
					}

					break;
				}
				default:
					MusicPlayer.player.setRepeatMode(0);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Shuffle 0 becomes 1, and repeat mode 1 then moves on to 2. Shuffle 1 and 2 go back to 0.
	 * Other values are left unchanged.
	 */
	public static void toggleShuffle() {
		try {
			if (MusicPlayer.player != null) {
				switch (MusicPlayer.player.getShuffleMode()) {
					case 0: {
						MusicPlayer.player.setShuffleMode(1);
						if (MusicPlayer.player.getRepeatMode() == 1) {
							MusicPlayer.player.setRepeatMode(2);
							break;
						}
						break;
					}
					case 1:
					case 2: {
						MusicPlayer.player.setShuffleMode(0);
						break;
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	public static final long getDuration() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.getDuration();
			} catch (Exception ex) {
				return 0L;
			}
		}
		return 0L;
	}

	public static final String getArtist() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.getArtistName();
			} catch (Exception ex) {
				return null;
			}
		}
		return null;
	}

	public static final String getAlbum() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.getAlbumName();
			} catch (Exception ex) {
				return null;
			}
		}
		return null;
	}

	/**
	 * -1 signals no audio session, whether unbound or on failure.
	 */
	public static final int getAudioSession() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.getAudioSessionId();
			} catch (Exception ex) {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * -1 on no service or failure, as for the artist and song ids below.
	 */
	public static final long getCurrentAlbumId() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.getAlbumId();
			} catch (Exception ex) {
				return -1L;
			}
		}
		return -1L;
	}

	public static final long getCurrentArtistId() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.getArtistId();
			} catch (Exception ex) {
				return -1L;
			}
		}
		return -1L;
	}

	public static final long getCurrentSongId() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.getAudioId();
			} catch (Exception ex) {
				return -1L;
			}
		}
		return -1L;
	}

	/**
	 * Falls back to -1 and logs the trace, unlike getCurrentIndex, which reads the same value but
	 * falls back to 0.
	 */
	public static int getQueuePosition() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.getQueuePosition();
			} catch (Exception ex) {
				ex.printStackTrace();
				return -1;
			}
		}
		return -1;
	}

	/**
	 * -1 rather than 0 when unbound, so an unknown queue can be told apart from an empty one.
	 */
	public static int getQueueSize() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.getQueueSize();
			} catch (Exception ex) {
				ex.printStackTrace();
				return -1;
			}
		}
		return -1;
	}

	public static final String getFilePath() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.getPath();
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns the service's queue ids, or the shared emptyQueue when unbound or on failure.
	 */
	public static final long[] getQueue() {
		try {
			if (MusicPlayer.player != null) {
				return MusicPlayer.player.getQueueIds();
			}
		} catch (Exception ex) {
		}
		return MusicPlayer.emptyQueue;
	}

	/**
	 * playSongs compares this with its position, so a failed read counts as index 0.
	 */
	public static final int getCurrentIndex() {
		try {
			if (MusicPlayer.player != null) {
				return MusicPlayer.player.getQueuePosition();
			}
		} catch (Exception ex) {
		}
		return 0;
	}

	public static final int getRepeatMode() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.getRepeatMode();
			} catch (Exception ex) {
				return 0;
			}
		}
		return 0;
	}

	public static final int getShuffleMode() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.getShuffleMode();
			} catch (Exception ex) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * With no service the id is -1, and that is the id SongLoader receives.
	 */
	public static Song getCurrentSong(final Context context) {
		return SongLoader.getSong(context, getCurrentSongId());
	}

	public static final String getTrackName() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.getTrackName();
			} catch (Exception ex) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Called by ServiceConnectionProxy after each connect, with the application context; the body
	 * does nothing.
	 */
	public static void onServiceReady(final Context context) {
	}

	/**
	 * Same result as isPlaying, but a failure also prints its stack trace.
	 */
	public static boolean isPlayingState() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.isPlaying();
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
		return false;
	}

	public static final boolean isPlaying() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.isPlaying();
			} catch (Exception ex) {
				return false;
			}
		}
		return false;
	}

	public static final boolean isSleepTimerEnabled() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.isSleepTimerEnabled();
			} catch (Exception ex) {
				return false;
			}
		}
		return false;
	}

	/**
	 * -1 for hour and minute when unbound or on failure.
	 */
	public static final int getSleepTimerHour() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.getSleepTimerHour();
			} catch (Exception ex) {
				return -1;
			}
		}
		return -1;
	}

	public static final int getSleepTimerMinute() {
		if (MusicPlayer.player != null) {
			try {
				return MusicPlayer.player.getSleepTimerMinute();
			} catch (Exception ex) {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Removes the track with id n from the service's queue; failures are ignored.
	 */
	public static void onSongRemoved(final long n) {
		if (MusicPlayer.player != null) {
			try {
				MusicPlayer.player.removeTrack(n);
			} catch (Exception ex) {}
		}
	}

	public static void reloadQueue() {
		if (MusicPlayer.player != null) {
			try {
				MusicPlayer.player.reloadQueue();
			} catch (Exception ex) {}
		}
	}

	/**
	 * Token returned by bind and passed back to unbind; its wrapper is the key into connections.
	 */
	public static final class ServiceBinding {
		public ContextWrapper wrapper;

		public ServiceBinding(final ContextWrapper wrapper) {
			this.wrapper = wrapper;
		}
	}

	/**
	 * Stands between the framework and the caller's ServiceConnection, so player is kept in step
	 * with the binding before and after the caller's own callbacks run.
	 */
	public static final class ServiceConnectionProxy implements ServiceConnection {
		private final ServiceConnection connection;
		private final Context appContext;

		public ServiceConnectionProxy(final ServiceConnection mCallback, final Context context) {
			this.connection = mCallback;
			this.appContext = context;
		}

		public void onServiceConnected(final ComponentName name, final IBinder binder) {
			// player is set before the caller's callback, so code inside the caller's
			// onServiceConnected can already use MusicPlayer methods.
			MusicPlayer.player = MyAidlInterface.Stub.asInterface(binder);
			if (this.connection != null) {
				this.connection.onServiceConnected(name, binder);
			}
			MusicPlayer.onServiceReady(this.appContext);
		}

		public void onServiceDisconnected(final ComponentName componentName) {
			if (this.connection != null) {
				this.connection.onServiceDisconnected(componentName);
			}
			// Cleared only after the caller's callback, so the caller's onServiceDisconnected
			// still sees the old binder.
			MusicPlayer.player = null;
		}
	}
}
