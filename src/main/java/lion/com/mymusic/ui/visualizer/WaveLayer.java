package lion.com.mymusic.ui.visualizer;

import java.util.Random;

/**
 * One band of the wave: a solid quad from the bottom edge up to the layer's start height, and
 * ripples that rise from there toward its end height. The layer's latest point (setPosition)
 * says where new ripples start across the width (x, -1..1) and how large they are (y, 0..1);
 * silence starts none. Built on the GL thread, like every ShaderProgram.
 */
public class WaveLayer {

    private final Quad base;
    private final Ripple[] ripples;
    private final float start;
    private final float end;
    private final float size;

    // written by the drawer's thread, read on the GL thread
    private volatile float x;
    private volatile float y;
    private float phase;

    public WaveLayer(WaveView.Config config, float[] color, float start, float end, Random random) {
        this.start = start;
        this.end = end;
        // barWidth is a fraction of the screen width, and normalized coordinates span 2 units.
        size = config.barWidth * 2;
        base = new Quad(color, -1.0f, 1.0f, -1.0f, start);
        ripples = new Ripple[config.pointCount];
        for (int i = 0; i < ripples.length; i++) {
            // Each ripple writes its alpha into the color it is given, so each gets a copy.
            ripples[i] = new Ripple(color.clone(), random.nextFloat() * 2 - 1 - size / 2, start, end, size / 2, random);
        }
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * delta is in ms; angle is the layer's sway per ms, which moves where the next ripple starts.
     */
    public void update(long delta, float angle, float ratio) {
        phase += angle * delta;
        for (Ripple ripple : ripples) {
            if (!ripple.isFinished()) {
                ripple.update(delta, ratio);
            }
        }
    }

    public void draw() {
        base.draw();
        for (Ripple ripple : ripples) {
            if (!ripple.isFinished()) {
                ripple.draw();
            }
        }
    }

    /**
     * Starts at most one finished ripple again per frame, at the current point, so ripples do not
     * all start in the same place.
     */
    public void endFrame() {
        float level = y;
        if (level < 0.02f) {
            return;
        }
        for (Ripple ripple : ripples) {
            if (ripple.isFinished()) {
                float amplitude = size * (0.5f + level);
                float centerX = WaveMath.clampFloat(x + (float) Math.sin(phase) * size, -1.0f, 1.0f);
                ripple.reset(centerX - amplitude / 2, start, end, amplitude);
                return;
            }
        }
    }
}
