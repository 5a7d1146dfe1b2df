/*
 * Plays a queue of media-store audio ids through one reused MediaPlayer and answers the
 * MyAidlInterface calls bound clients make. Binder calls, onStartCommand and onCompletion all
 * funnel into open, play, pause, next, previous and removeRange. These keep pos, song and the
 * prepared/playing/counted flags in step with the player, then broadcast META_CHANGED and
 * PLAYSTATE_CHANGED so screens refresh. pos must always index queue or be -1, so every queue edit
 * also adjusts pos. A main-looper Handler runs the sleep timer, and onDestroy cancels it before
 * releasing the player.
 */
package lion.com.mymusic;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;

import lion.com.mymusic.loader.SongLoader;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.provider.MusicDatabase;

/**
 * Plays the queue that MusicPlayer hands over through MyAidlInterface. Started and bound by
 * MusicPlayer.bind; MusicPlayer.playPrevious reaches it with a started intent.
 */
public class PlayService extends Service implements MediaPlayer.OnCompletionListener {
	/**
	 * Sent with no extras after the track, the queue or the position changes; listeners read the
	 * new state back through the binder.
	 */
	private static final String META_CHANGED = "com.lion.music.metachanged";
	private static final String PLAYSTATE_CHANGED = "com.lion.music.playstatechanged";

	/**
	 * Media-store audio ids in play order; pos indexes into it, and duplicates are allowed.
	 */
	private final ArrayList<Long> queue = new ArrayList<>();
	/** Ids played before the current one while shuffle is on, for previous. */
	private final ArrayList<Long> history = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Random random = new Random();
	private MediaPlayer mediaPlayer;
	private Song song;
	/**
	 * Index of the loaded entry in queue, or -1 when nothing is loaded.
	 */
	private int pos = -1;
	/**
	 * In next: 1 replays the current track at its end, 2 wraps to the start after the last entry,
	 * and any other value stops there.
	 */
	private int repeatMode;
	private int shuffleMode;
	/**
	 * prepared is true once setDataSource and prepare succeeded; playing tracks start/pause;
	 * counted makes a track's play count in the database go up once per load, not once per resume.
	 */
	private boolean prepared, playing, counted;
	private boolean sleepOn;
	/**
	 * Both are -1 while the timer is off, as the sleep timer getters report.
	 */
	private int sleepHour = -1, sleepMinute = -1;

	/**
	 * Pauses only if the "autopause" preference (default true) is on when it fires, then turns the
	 * timer off so the state reads as off and the hour and minute as -1.
	 */
	private final Runnable sleepTask = new Runnable() {
		@Override
		public void run() {
			if (PreferenceManager.getDefaultSharedPreferences(PlayService.this).getBoolean("autopause", true)) {
				pause();
			}
			setSleepTimer(false, -1, -1);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// One player for the whole service life; open calls reset on it before each new track.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both previous actions do the same step back; START_STICKY asks the system to restart the
		// service after it is killed.
		if (intent != null && ("com.lion.music.previous".equals(intent.getAction()) || "com.lion.music.previous.force".equals(intent.getAction()))) {
			previous();
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Drops a pending sleepTask so it cannot call pause on a released player.
		handler.removeCallbacksAndMessages(null);
		mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// user=false, so the end-of-track repeat rules in next apply.
		next(false);
	}

	/** Loads the queue entry at index (-1: none) and starts it when start is true. */
	private void open(int index, boolean start) {
		pos = index;
		song = index < 0 ? null : SongLoader.getSong(this, queue.get(index));
		// reset is needed before setDataSource because the player may still hold the previous
		// track.
		mediaPlayer.reset();
		prepared = playing = counted = false;
		if (song != null) {
			try {
				mediaPlayer.setDataSource(song.filePath);
				// Synchronous prepare; if it or setDataSource throws, prepared stays false, so
				// play does nothing and the broadcasts still go out.
				mediaPlayer.prepare();
				prepared = true;
			} catch (Exception ex) {
				Log.d("PlayService", "cannot play " + song.filePath, ex);
			}
		}
		if (start) {
			play();
		} else {
			sendBroadcast(new Intent(META_CHANGED));
		}
	}

	private void play() {
		// Only a prepared, paused player starts; a second play call while playing changes nothing.
		if (prepared && !playing) {
			mediaPlayer.start();
			playing = true;
			// counted was cleared in open, so the first start after a load counts and later
			// resumes do not.
			if (!counted) {
				counted = true;
				MusicDatabase.getInstance(this).addPlay(song.id);
			}
		}
		sendBroadcast(new Intent(PLAYSTATE_CHANGED));
		sendBroadcast(new Intent(META_CHANGED));
	}

	private void pause() {
		if (playing) {
			mediaPlayer.pause();
			playing = false;
		}
		sendBroadcast(new Intent(PLAYSTATE_CHANGED));
		sendBroadcast(new Intent(META_CHANGED));
	}

	/**
	 * user is false at the end of a track: then repeat 1 plays the track again and repeat 0 stops
	 * after the last one. Shuffle picks any other entry.
	 */
	private void next(boolean user) {
		final int size = queue.size();
		if (size == 0) {
			return;
		}
		int n;
		if (!user && repeatMode == 1) {
			n = pos;
		} else if (shuffleMode == 1) {
			// Picks any index but pos: size 5, pos 3, nextInt(4)=k gives (4+k)%5, so 4, 0, 1 or 2.
			n = size == 1 ? 0 : (pos + 1 + random.nextInt(size - 1)) % size;
			// Remembers the leaving track's id so previous can step back through the shuffled
			// order.
			history.add(queue.get(pos));
		} else if (pos + 1 < size) {
			n = pos + 1;
		} else if (user || repeatMode == 2) {
			n = 0;
		} else {
			// Queue finished with no repeat: pos stays on the last entry and listeners see the
			// stopped state.
			playing = false;
			sendBroadcast(new Intent(PLAYSTATE_CHANGED));
			sendBroadcast(new Intent(META_CHANGED));
			return;
		}
		open(n, true);
	}

	private void previous() {
		if (queue.isEmpty()) {
			return;
		}
		int n = -1;
		// Pops remembered ids until one is still in the queue; removed ids give indexOf -1 and are
		// skipped.
		while (shuffleMode == 1 && n < 0 && !history.isEmpty()) {
			n = queue.indexOf(history.remove(history.size() - 1));
		}
		if (n < 0) {
			// Example: pos 0 with repeat 2 and 5 entries gives 4; pos 0 otherwise restarts entry
			// 0.
			n = pos > 0 ? pos - 1 : repeatMode == 2 ? queue.size() - 1 : 0;
		}
		open(n, true);
	}

	/** Removes the entries first..last; when the current one goes, the next one left is loaded. */
	private int removeRange(int first, int last) {
		first = Math.max(first, 0);
		// Clamps to the queue: first -2, last 10 on 4 entries removes 0..3; an empty or inverted
		// range returns 0.
		last = Math.min(last, queue.size() - 1);
		if (first > last) {
			return 0;
		}
		queue.subList(first, last + 1).clear();
		final int count = last - first + 1;
		if (pos >= first && pos <= last) {
			// The loaded entry was removed: load whatever now sits at first (the entry after the
			// range), entry 0 if the range was the tail, or none. playing is read before open
			// clears it, so playback carries on.
			open(queue.isEmpty() ? -1 : first < queue.size() ? first : 0, playing);
		} else {
			if (pos > last) {
				// Entries before the current one went: pos 7 with 2..4 removed (3 entries) becomes
				// 4.
				pos -= count;
			}
			sendBroadcast(new Intent(META_CHANGED));
		}
		return count;
	}

	/** Pauses playback at the next hour:minute, unless "autopause" is off by then. */
	private void setSleepTimer(boolean on, int hour, int minute) {
		// Cancels any earlier timer so at most one sleepTask is pending.
		handler.removeCallbacks(sleepTask);
		sleepOn = on;
		sleepHour = on ? hour : -1;
		sleepMinute = on ? minute : -1;
		if (on) {
			final Calendar at = Calendar.getInstance();
			final long now = at.getTimeInMillis();
			at.set(Calendar.HOUR_OF_DAY, hour);
			at.set(Calendar.MINUTE, minute);
			at.set(Calendar.SECOND, 0);
			at.set(Calendar.MILLISECOND, 0);
			// A time already reached today moves to tomorrow: at 23:30, 01:15 gives a delay of 1 h
			// 45 min.
			if (at.getTimeInMillis() <= now) {
				at.add(Calendar.DAY_OF_MONTH, 1);
			}
			handler.postDelayed(sleepTask, at.getTimeInMillis() - now);
		}
	}

	private final MyAidlInterface.Stub binder = new MyAidlInterface.Stub() {
		@Override
		public void openQueue(long[] list, int position, long sourceId, int sourceType) {
			// Replaces the queue and the shuffle history; an out-of-range position loads a random
			// entry. The track is loaded but not started.
			queue.clear();
			history.clear();
			for (long id : list) {
				queue.add(id);
			}
			if (queue.isEmpty()) {
				open(-1, false);
			} else {
				open(position < 0 || position >= queue.size() ? random.nextInt(queue.size()) : position, false);
			}
		}

		@Override
		public void enqueueTracks(long[] list, int action, long sourceId, int sourceType) {
			// Action 3 inserts right after the current entry (pos 2, two ids go to 3 and 4), so
			// pos does not move; other actions append.
			int at = action == 3 && pos >= 0 ? pos + 1 : queue.size();
			for (long id : list) {
				queue.add(at++, id);
			}
			// A queue that had nothing loaded gets its first entry loaded, not started.
			if (pos < 0 && !queue.isEmpty()) {
				open(0, false);
			}
		}

		@Override
		public void play() {
			PlayService.this.play();
		}

		@Override
		public void pause() {
			PlayService.this.pause();
		}

		@Override
		public boolean isPlaying() {
			return playing;
		}

		@Override
		public void next() {
			PlayService.this.next(true);
		}

		@Override
		public void previous() {
			PlayService.this.previous();
		}

		@Override
		public void moveTrack(int from, int to) {
			if (from < 0 || to < 0 || from >= queue.size() || to >= queue.size()) {
				return;
			}
			// Removing first then inserting means to is an index in the shortened list.
			queue.add(to, queue.remove(from));
			if (pos == from) {
				pos = to;
			} else if (from < pos && to >= pos) {
				pos--;
			} else if (from > pos && to <= pos) {
				pos++;
			}
			sendBroadcast(new Intent(META_CHANGED));
		}

		@Override
		public boolean removeQueueEntry(long id, int position) {
			// The id must match at position, so a stale position from the caller removes nothing.
			if (position >= 0 && position < queue.size() && queue.get(position) == id) {
				removeRange(position, position);
				return true;
			}
			return false;
		}

		@Override
		public int removeTracks(int first, int last) {
			return removeRange(first, last);
		}

		@Override
		public long seek(long ms) {
			if (prepared) {
				// The player seeks in int milliseconds; an unprepared player ignores the seek and
				// reports 0.
				mediaPlayer.seekTo((int) ms);
			}
			return getPosition();
		}

		@Override
		public int indexOfId(long id) {
			return queue.indexOf(id);
		}

		@Override
		public void playUri(Uri uri) {
			long id = -1;
			// File URIs are matched to a media-store row by path; other URIs must end in a numeric
			// id, and a parse failure leaves -1 so nothing plays.
			if ("file".equals(uri.getScheme())) {
				final Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data = ?", new String[] { uri.getPath() }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id = cursor.getLong(0);
					}
					cursor.close();
				}
			} else {
				try {
					id = ContentUris.parseId(uri);
				} catch (Exception ex) {
				}
			}
			if (id >= 0) {
				// Replaces the whole queue with this one track and starts it.
				openQueue(new long[] { id }, 0, -1, 0);
				PlayService.this.play();
			}
		}

		@Override
		public void setSleepTimer(boolean on, int hour, int minute) {
			PlayService.this.setSleepTimer(on, hour, minute);
		}

		@Override
		public boolean isSleepTimerEnabled() {
			// Reads as off while "autopause" is off, since sleepTask would not pause then.
			return sleepOn && PreferenceManager.getDefaultSharedPreferences(PlayService.this).getBoolean("autopause", true);
		}

		@Override
		public int getSleepTimerHour() {
			return sleepHour;
		}

		@Override
		public int getSleepTimerMinute() {
			return sleepMinute;
		}

		@Override
		public void setShuffleMode(int mode) {
			shuffleMode = mode;
			// The shuffle history belongs to one shuffled run, so any mode change discards it.
			history.clear();
		}

		@Override
		public int getShuffleMode() {
			return shuffleMode;
		}

		@Override
		public void setRepeatMode(int mode) {
			repeatMode = mode;
		}

		@Override
		public int getRepeatMode() {
			return repeatMode;
		}

		@Override
		public long getAudioId() {
			return pos < 0 ? -1 : queue.get(pos);
		}

		@Override
		public long getAlbumId() {
			return song == null ? -1 : song.albumId;
		}

		@Override
		public long getArtistId() {
			return song == null ? -1 : song.artistId;
		}

		@Override
		public String getTrackName() {
			return song == null ? null : song.title;
		}

		@Override
		public String getArtistName() {
			return song == null ? null : song.artistName;
		}

		@Override
		public String getAlbumName() {
			return song == null ? null : song.albumName;
		}

		@Override
		public String getPath() {
			return song == null ? null : song.filePath;
		}

		@Override
		public long getPosition() {
			return prepared ? mediaPlayer.getCurrentPosition() : 0;
		}

		@Override
		public long getDuration() {
			// Before a successful prepare, the duration comes from the song's stored metadata.
			return prepared ? mediaPlayer.getDuration() : song == null ? 0 : song.duration;
		}

		@Override
		public int getQueuePosition() {
			return pos;
		}

		@Override
		public int getQueueSize() {
			return queue.size();
		}

		@Override
		public long[] getQueueIds() {
			final long[] ids = new long[queue.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = queue.get(i);
			}
			return ids;
		}

		@Override
		public int getAudioSessionId() {
			return mediaPlayer.getAudioSessionId();
		}

		@Override
		public int removeTrack(long id) {
			int count = 0;
			// Walks backwards so each removal shifts only indices already visited; every copy of
			// the id goes.
			for (int i = queue.size() - 1; i >= 0; i--) {
				if (queue.get(i) == id) {
					count += removeRange(i, i);
				}
			}
			return count;
		}

		@Override
		public void reloadQueue() {
			// Keeps only the queue entries whose ids are still in the media store, removing the
			// rest one at a time through removeRange.
			final Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, null, null, null);
			if (cursor == null) {
				return;
			}
			final HashSet<Long> ids = new HashSet<>();
			while (cursor.moveToNext()) {
				ids.add(cursor.getLong(0));
			}
			cursor.close();
			for (int i = queue.size() - 1; i >= 0; i--) {
				if (!ids.contains(queue.get(i))) {
					removeRange(i, i);
				}
			}
		}
	};
}
