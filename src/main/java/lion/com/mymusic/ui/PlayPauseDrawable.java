package lion.com.mymusic.ui;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The play/pause button's icon. It shows the action a tap takes: the play triangle while the
 * player is paused, the pause bars while it plays. transitionToPlay (the player plays) morphs to
 * the bars, transitionToPause (the player pauses) to the triangle.
 */
public class PlayPauseDrawable extends Drawable {

    // Two four-point shapes in a unit square, x then y: the triangle cut in two halves, and the
    // two bars. The drawn shape lies between them by morph (0 triangle, 1 bars).
    private static final float[] PLAY = {
            0.25f, 0.15f, 0.55f, 0.325f, 0.55f, 0.675f, 0.25f, 0.85f,
            0.55f, 0.325f, 0.85f, 0.5f, 0.85f, 0.5f, 0.55f, 0.675f };
    private static final float[] PAUSE = {
            0.22f, 0.15f, 0.42f, 0.15f, 0.42f, 0.85f, 0.22f, 0.85f,
            0.58f, 0.15f, 0.78f, 0.15f, 0.78f, 0.85f, 0.58f, 0.85f };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int size = (int) (24 * Resources.getSystem().getDisplayMetrics().density);
    private float morph;
    private ValueAnimator animator;

    public PlayPauseDrawable() {
        paint.setColor(Color.WHITE);
    }

    public void transitionToPlay(boolean animate) {
        morphTo(1, animate);
    }

    public void transitionToPause(boolean animate) {
        morphTo(0, animate);
    }

    private void morphTo(float target, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate) {
            morph = target;
            invalidateSelf();
            return;
        }
        animator = ValueAnimator.ofFloat(morph, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                morph = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        path.reset();
        for (int i = 0; i < PLAY.length; i += 2) {
            float x = bounds.left + bounds.width() * (PLAY[i] + (PAUSE[i] - PLAY[i]) * morph);
            float y = bounds.top + bounds.height() * (PLAY[i + 1] + (PAUSE[i + 1] - PLAY[i + 1]) * morph);
            if (i % 8 == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            if (i % 8 == 6) {
                path.close();
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
