/*
 * Twelve discs get random places whenever the size changes; while started, each draw moves them by
 * speed times the milliseconds since the last falling frame (a disc crosses the height in 4 to 12
 * seconds), brings any disc that leaves the bottom back above the top, and schedules the next
 * frame only while falling.
 */
package dyanamitechetan.vusikview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Stand-in for the unserved VusikView: music notes, solid discs, that fall down the view. start shows them,
 * startNotesFall lets them fall and pauseNotesFall holds them where they are.
 */
public class VusikView extends View {

    private static final int NOTES = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] xs = new float[NOTES];
    private final float[] ys = new float[NOTES];
    // px per ms
    private final float[] speeds = new float[NOTES];
    private final float radius;
    private boolean started;
    private boolean falling;
    private long lastFrame;

    public VusikView(Context context) {
        this(context, null);
    }

    public VusikView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 5 * getResources().getDisplayMetrics().density;
        paint.setColor(0xB3FFFFFF);
    }

    public void start() {
        started = true;
        invalidate();
    }

    public void startNotesFall() {
        falling = true;
        invalidate();
    }

    public void pauseNotesFall() {
        falling = false;
        lastFrame = 0;
    }

    private void place(int i, float y) {
        xs[i] = radius + random.nextFloat() * Math.max(1, getWidth() - 3 * radius);
        ys[i] = y;
        speeds[i] = (0.5f + random.nextFloat()) * getHeight() / 6000f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < NOTES; i++) {
            place(i, random.nextFloat() * h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long delta = falling && lastFrame != 0 ? now - lastFrame : 0;
        lastFrame = falling ? now : 0;
        for (int i = 0; i < NOTES; i++) {
            ys[i] += speeds[i] * delta;
            if (ys[i] - 4 * radius > getHeight()) {
                place(i, -radius);
            }
            // a note's placeholder: one solid disc
            canvas.drawCircle(xs[i], ys[i], radius, paint);
        }
        if (falling) {
            postInvalidateOnAnimation();
        }
    }
}
