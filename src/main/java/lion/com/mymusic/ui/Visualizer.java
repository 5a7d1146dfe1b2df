/*
 * Animates three bottom-aligned bars whose heights change at random every 150 ms. A self-reposting
 * runnable runs only while the view is attached to a window and its own visibility is VISIBLE. It
 * gives each bar a new height, redraws and queues itself again. Attach, detach and visibility
 * changes cancel the loop, and restart starts it again only when both conditions hold.
 */
package lion.com.mymusic.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * The small bars beside the row that is playing: three bars that jump to new heights while the
 * view is shown.
 */
public class Visualizer extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /**
     * Fractions of the view's height. After the first tick each one stays within 0.2..1.0, so a
     * bar never shrinks below a fifth of the height.
     */
    private final float[] levels = { 0.5f, 0.9f, 0.3f };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < levels.length; i++) {
                levels[i] = 0.2f + 0.8f * random.nextFloat();
            }
            invalidate();
            // Queuing itself again keeps the loop going until removeCallbacks takes this runnable
            // off the queue.
            postDelayed(this, 150);
        }
    };

    public Visualizer(Context context) {
        this(context, null);
    }

    public Visualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // bars and gaps of the same width
        float barWidth = getWidth() / (levels.length * 2f - 1);
        for (int i = 0; i < levels.length; i++) {
            float left = i * 2 * barWidth;
            // The top is measured down from the view's top edge, so level 0.8 on a 100 px view
            // draws from y 20 to the bottom.
            canvas.drawRect(left, getHeight() * (1 - levels[i]), left + barWidth, getHeight(), paint);
        }
    }

    private void restart() {
        // Removing first means a second restart call cannot start a second chain of ticks running
        // at twice the rate.
        removeCallbacks(tick);
        if (isAttachedToWindow() && getVisibility() == VISIBLE) {
            post(tick);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        restart();
    }
}
