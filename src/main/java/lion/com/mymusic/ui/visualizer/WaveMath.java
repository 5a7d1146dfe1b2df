package lion.com.mymusic.ui.visualizer;

/**
 * Coordinate, colour and range helpers for the wave renderer.
 */
public final class WaveMath {

    private WaveMath() {
    }

    /**
     * Maps value from -1..1 onto min..max: -1 gives min, 1 gives max.
     */
    public static float toCoordinate(float value, float min, float max) {
        return min + (value + 1.0f) * 0.5f * (max - min);
    }

    /**
     * An ARGB int as the 4 floats r, g, b, a in 0..1 that the vColor uniform takes.
     */
    public static float[] toColor(int color) {
        return new float[] {
                ((color >> 16) & 0xFF) / 255.0f,
                ((color >> 8) & 0xFF) / 255.0f,
                (color & 0xFF) / 255.0f,
                ((color >>> 24) & 0xFF) / 255.0f
        };
    }

    public static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
