/*
 * Draws a layered wave behind the cover, driven by FFT data captured from the player's audio
 * session. onCreate builds the WaveView from the layout and colour hooks and attaches a
 * Visualizer. onResume and onPause switch capture and the view on and off, and onDestroy releases
 * the Visualizer. If capture cannot start, the screen keeps a still wave and every lifecycle step
 * skips the null visualizer.
 */
package lion.com.mymusic.activitys;

import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.core.graphics.ColorUtils;

import lion.com.mymusic.MusicPlayer;
import lion.com.mymusic.R;
import lion.com.mymusic.ui.visualizer.ColorDrawer;
import lion.com.mymusic.ui.visualizer.VisualizerDrawer;
import lion.com.mymusic.ui.visualizer.WaveView;

/**
 * Now-playing screen 3: the audio wave of what the player plays, behind the cover. BaseActivity
 * asks for RECORD_AUDIO, which the capture needs, before it opens this screen.
 */
public class MusicPlayingActivity3 extends BasePlayingActivity {

    private WaveView waveView;
    private Visualizer visualizer;

    /**
     * Hooks read in onCreate; a subclass swaps the layout and wave colour without touching the
     * capture code.
     */
    protected int getLayoutId() {
        return R.layout.activity_mainplaying3;
    }

    protected int getWaveColor() {
        return getResources().getColor(R.color.theme3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(getLayoutId());

        // four layers from dim (back) to the screen's colour (front)
        int background = getResources().getColor(R.color.colorPrimaryDark);
        // Blend ratios 0.4, 0.6, 0.8 and 1.0, so the front layer is exactly the wave colour.
        int[] colors = new int[4];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ColorUtils.blendARGB(background, getWaveColor(), 0.4f + 0.2f * i);
        }
        // Sizes are given in dp and multiplied by density into pixels.
        float dp = getResources().getDisplayMetrics().density;
        WaveView.WaveViewBuilder builder = new WaveView.WaveViewBuilder(this);
        builder.setColors(colors);
        builder.setColor(background);
        waveView = builder.setLayerCount(colors.length).setPointCount(6).setBarWidth(24 * dp)
                .setAmplitude(24 * dp).setBaseHeight(160 * dp).build();
        ((FrameLayout) findViewById(R.id.waveContainer)).addView(waveView);

        final ColorDrawer drawer = VisualizerDrawer.WaveColorHelper.create(this, background);
        waveView.setDrawer(drawer);
        try {
            visualizer = new Visualizer(MusicPlayer.getAudioSession());
            // The largest capture size the device allows, for the most FFT bins.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Only FFT data is requested (waveform false, fft true), at half the maximum capture
            // rate.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                    drawer.draw(fft);
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
        } catch (RuntimeException e) {
            // No capture of this audio session (no permission, no player, no audio engine): the
            // screen opens with a still wave.
            if (visualizer != null) {
                // The constructor may have succeeded before a later call threw, so the native
                // capture is freed here.
                visualizer.release();
                visualizer = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        waveView.onResume();
        // Capture runs only while the screen is in front.
        if (visualizer != null) {
            visualizer.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        if (visualizer != null) {
            // Stops capture before the view pauses, the reverse of onResume.
            visualizer.setEnabled(false);
        }
        waveView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (visualizer != null) {
            // Releases the native capture; the view's drawer is detached after it.
            visualizer.release();
            visualizer = null;
        }
        waveView.clearDrawer();
        super.onDestroy();
    }
}
