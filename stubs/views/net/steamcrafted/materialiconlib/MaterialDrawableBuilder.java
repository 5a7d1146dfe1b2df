package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the unserved net.steamcrafted icon library's drawable builder: it builds a
 * placeholder of one solid shape in the chosen colour and size, a different shape for each icon
 * value (repeat: a square, repeat once: a disc, repeat off: a flat bar, shuffle: a wide oval).
 */
public class MaterialDrawableBuilder {

    /**
     * This enum has only four icon values, whereas the library's IconValue names its whole icon
     * set.
     */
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
        // The drawable draws one filled shape, not the icon's glyph that the library draws.
        return new IconDrawable(icon, color, (int) (sizeDp * density));
    }

    private static class IconDrawable extends Drawable {

        private final IconValue icon;
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF shape = new RectF();

        IconDrawable(IconValue icon, int color, int size) {
            this.icon = icon;
            this.size = size;
            paint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float u = Math.min(b.width(), b.height()) / 24f;
            float halfWidth = 10 * u;
            float halfHeight = icon == IconValue.REPEAT_OFF ? 4 * u
                    : icon == IconValue.SHUFFLE ? 6 * u : 10 * u;
            shape.set(b.exactCenterX() - halfWidth, b.exactCenterY() - halfHeight,
                    b.exactCenterX() + halfWidth, b.exactCenterY() + halfHeight);
            if (icon == IconValue.REPEAT_ONCE || icon == IconValue.SHUFFLE) {
                canvas.drawOval(shape, paint);
            } else {
                canvas.drawRect(shape, paint);
            }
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
