package lion.com.mymusic.ui.visualizer;

import android.content.Context;

/**
 * Turns an FFT capture of android.media.audiofx.Visualizer into one point per layer. The
 * spectrum is cut into as many bands as there are layers, lowest first, each band spanning the
 * same ratio of frequencies; x is where the loudest bin lies within its band (-1..1) and y its
 * magnitude (0..1).
 */
public class ColorDrawer extends VisualizerDrawer<byte[]> {

    /**
     * The wave view takes its colours from its builder; these are the arguments of
     * WaveColorHelper.create.
     */
    public ColorDrawer(Context context, int backgroundColor) {
    }

    @Override
    protected void onDraw(byte[] fft, int layerCount, float[] xs, float[] ys) {
        // fft[0] and fft[1] are the real parts of 0 Hz and of half the sampling rate; then bin k
        // is the pair fft[2k], fft[2k + 1].
        int bins = fft == null ? 0 : fft.length / 2;
        for (int i = 0; i < layerCount; i++) {
            xs[i] = 0;
            ys[i] = 0;
            if (bins < 2) {
                continue;
            }
            int lo = Math.max(1, (int) Math.pow(bins, (double) i / layerCount));
            int hi = Math.max(lo + 1, Math.min(bins, (int) Math.pow(bins, (double) (i + 1) / layerCount)));
            float best = 0;
            int at = lo;
            for (int k = lo; k < hi && k < bins; k++) {
                float magnitude = (float) Math.hypot(fft[2 * k], fft[2 * k + 1]);
                if (magnitude > best) {
                    best = magnitude;
                    at = k;
                }
            }
            xs[i] = 2.0f * (at - lo + 0.5f) / (hi - lo) - 1.0f;
            ys[i] = WaveMath.clampFloat(best / 128.0f, 0, 1);
        }
    }
}
