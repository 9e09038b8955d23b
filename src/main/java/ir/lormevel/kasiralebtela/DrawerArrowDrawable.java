/*
 * Draws a three-stroke icon from a single path that is rebuilt on every draw around the origin,
 * then moved to the centre of the bounds and mirrored horizontally when flip is set. Each setter
 * only stores its value and invalidates, so the next draw always uses the latest parameter, flip,
 * colour, alpha and filter.
 */
package ir.lormevel.kasiralebtela;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Three bars that turn into an arrow as the parameter goes from 0 to 1; flip mirrors it.
 */
public class DrawerArrowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int size;
    private float parameter;
    private boolean flip;

    public DrawerArrowDrawable(Resources resources) {
        // 24dp in pixels, reported as both intrinsic sizes; the drawn strokes scale with the
        // bounds instead.
        size = (int) (24 * resources.getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        invalidateSelf();
    }

    public void setParameter(float parameter) {
        this.parameter = parameter;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Example: 48px bounds give half 18, gap 12 and a 4.5px stroke.
        float half = Math.min(bounds.width(), bounds.height()) * 3 / 8f;
        float gap = half * 2 / 3;
        float p = parameter;
        paint.setStrokeWidth(half / 4);
        path.rewind();
        path.moveTo(-half, 0);
        path.lineTo(half, 0);
        // the outer bars swing their right ends in to make the arrow head at the left end
        path.moveTo(-half, -gap * (1 - p));
        // At p 0 the top bar runs from (-half, -gap) to (half, -gap). At p 1 it runs from (-half,
        // 0) to (0, -half), a 45-degree stroke.
        path.lineTo(half * (1 - p), -gap - (half - gap) * p);
        path.moveTo(-half, gap * (1 - p));
        path.lineTo(half * (1 - p), gap + (half - gap) * p);
        // save and restore keep the translation and mirroring from affecting whatever draws on the
        // canvas next.
        canvas.save();
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
        if (flip) {
            canvas.scale(-1, 1);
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
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, since the strokes leave the rest of the bounds transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
