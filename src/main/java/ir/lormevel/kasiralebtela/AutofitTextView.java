/*
 * Fits text to the view's width by stepping the text size down one pixel at a time from the size
 * the view was built with. Both a text change and a width change call fit, which measures on a
 * copy of the paint, so trial sizes never touch the view until the final size is set.
 */
package ir.lormevel.kasiralebtela;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, down to 8sp, until it fits its width on one line.
 */
public class AutofitTextView extends TextView {

    /**
     * The text size from the layout attributes, in pixels; every fit starts from it, so a second
     * fit can grow text back after a shrink.
     */
    private float maxSize;
    private float minSize;

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxSize = getTextSize();
        minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width affects the fit, so changes to height alone are ignored.
        if (w != oldw) {
            fit(w);
        }
    }

    private void fit(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // the constructor's own setText comes before maxSize is known
        if (available <= 0 || maxSize == 0) {
            return;
        }
        CharSequence text = getText();
        TextPaint paint = new TextPaint(getPaint());
        float size = maxSize;
        paint.setTextSize(size);
        // Example: maxSize 40px and minSize 24px allow at most 16 steps. The loop stops at the
        // first size that fits, or at minSize even if the text still overflows.
        while (size > minSize && paint.measureText(text, 0, text.length()) > available) {
            size = Math.max(minSize, size - 1);
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
