package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the unserved net.steamcrafted icon library's drawable builder: it builds a
 * drawable that draws the chosen icon with lines, at the chosen size and colour.
 */
public class MaterialDrawableBuilder {

    public enum IconValue {
        REPEAT_OFF, REPEAT_ONCE, REPEAT, SHUFFLE
    }

    private final float density;
    private IconValue icon = IconValue.REPEAT;
    private int color = Color.BLACK;
    private int sizeDp = 24;

    private MaterialDrawableBuilder(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static MaterialDrawableBuilder with(Context context) {
        return new MaterialDrawableBuilder(context);
    }

    public MaterialDrawableBuilder setSizeDp(int dp) {
        sizeDp = dp;
        return this;
    }

    public MaterialDrawableBuilder setIcon(IconValue icon) {
        this.icon = icon;
        return this;
    }

    public MaterialDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public Drawable build() {
        return new IconDrawable(icon, color, (int) (sizeDp * density));
    }

    private static class IconDrawable extends Drawable {

        private final IconValue icon;
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        IconDrawable(IconValue icon, int color, int size) {
            this.icon = icon;
            this.size = size;
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float u = Math.min(b.width(), b.height()) / 24f;
            canvas.save();
            canvas.translate(b.exactCenterX() - 12 * u, b.exactCenterY() - 12 * u);
            canvas.scale(u, u);
            paint.setStrokeWidth(2);
            path.reset();
            if (icon == IconValue.SHUFFLE) {
                // two crossing lines, each ending in an arrow head on the right
                path.moveTo(4, 7); path.lineTo(20, 17); path.moveTo(16, 17); path.lineTo(20, 17); path.lineTo(18, 13);
                path.moveTo(4, 17); path.lineTo(20, 7); path.moveTo(16, 7); path.lineTo(20, 7); path.lineTo(18, 11);
            } else {
                // a loop with an arrow head on its top run
                path.addRect(5, 7, 19, 17, Path.Direction.CW);
                path.moveTo(14, 4); path.lineTo(17, 7); path.lineTo(14, 10);
                if (icon == IconValue.REPEAT_ONCE) {
                    path.moveTo(11, 11); path.lineTo(12, 10); path.lineTo(12, 14);
                } else if (icon == IconValue.REPEAT_OFF) {
                    path.moveTo(3, 3); path.lineTo(21, 21);
                }
            }
            canvas.drawPath(path, paint);
            canvas.restore();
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
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
