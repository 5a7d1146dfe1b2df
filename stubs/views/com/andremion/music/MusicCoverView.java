/*
 * Clips the image to the largest centred circle, rebuilt on each size change, and turns it through
 * an endless 20-second linear rotation; stop pauses it at its current angle, start resumes it, and
 * detaching cancels it.
 */
package com.andremion.music;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Stand-in for the unserved com.andremion.music cover view: a round cover image that turns while
 * started and holds its angle when stopped.
 */
public class MusicCoverView extends ImageView {

    private final Path circle = new Path();
    private final ObjectAnimator rotation = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);

    public MusicCoverView(Context context) {
        this(context, null);
    }

    public MusicCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rotation.setDuration(20000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
    }

    public void start() {
        if (rotation.isPaused()) {
            rotation.resume();
        } else if (!rotation.isStarted()) {
            rotation.setFloatValues(getRotation(), getRotation() + 360f);
            rotation.start();
        }
    }

    public void stop() {
        rotation.pause();
    }

    public boolean isRunning() {
        return rotation.isStarted() && !rotation.isPaused();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circle.reset();
        circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        rotation.cancel();
        super.onDetachedFromWindow();
    }
}
