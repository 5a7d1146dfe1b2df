/*
 * Drives a now-playing screen that pairs a seek bar with a VusikView animation. onCreate and
 * onConfigurationChanged both inflate activity_mainplaying5 and then call initViews, which binds
 * the seek bar and starts the animated view. refreshProgress then sizes the bar to the track
 * duration and starts or pauses the falling notes according to MusicPlayer.isPlaying. Progress
 * callbacks from the base class move the bar, and drags on the bar by the user seek the player.
 */
package lion.com.mymusic.activitys;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import dyanamitechetan.vusikview.VusikView;

import lion.com.mymusic.MusicPlayer;
import lion.com.mymusic.R;

public class MusicPlayingActivity5 extends BasePlayingActivity {

	private VusikView vusikView;
	private SeekBar seekBar;
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateProgress(long progress, long total) {
		super.updateProgress(progress, total);
		// The progress uses the same units as the maximum set from MusicPlayer.getDuration, and
		// both are narrowed to int in the same way.
		if (seekBar!=null)
			seekBar.setProgress((int)progress);
	}

	@Override
	public void onMetaChanged() {
		super.onMetaChanged();
		// A new track or play state needs a new bar maximum and a matching animation state.
		refreshProgress();
	}

	@Override
	public void hideLyrics() {
		super.hideLyrics();
		coverView2.setVisibility(View.VISIBLE);
	}

	@Override
	public void showLyrics() {
		super.showLyrics();
		coverView2.setVisibility(View.INVISIBLE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.activity_mainplaying5);
		// The layout is inflated again here, so the views must be rebound with setupViews and
		// initViews. Otherwise the seek bar and VusikView references would still point at the
		// discarded views.
		setupViews();
		initViews();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_mainplaying5);
		initViews();
	}

	private void initViews() {
		// Seek playback when the user moves the seek bar
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar!=null)
			seekBar.setOnSeekBarChangeListener(seekBarListener);

		vusikView = findViewById(R.id.vusik);
		vusikView.start();
		refreshProgress();
	}

	private void refreshProgress()
	{
		if (seekBar!=null)
			seekBar.setMax((int)MusicPlayer.getDuration());
		if (MusicPlayer.isPlaying())
			vusikView.startNotesFall();
		else
			vusikView.pauseNotesFall();
	}
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// setProgress in updateProgress also fires this callback, with fromUser false. Without
			// this check, every progress tick would seek the player.
			if (fromUser)
				MusicPlayer.seek(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

}
