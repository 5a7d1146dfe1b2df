package lion.com.mymusic.ui.visualizer;

/**
 * Receives the points a VisualizerDrawer computes (WaveView passes them to its renderer).
 */
public interface WaveDataListener {

    /**
     * One x and one y per layer; the arrays are reused by the next draw.
     */
    void onDataChanged(float[] xs, float[] ys);
}
