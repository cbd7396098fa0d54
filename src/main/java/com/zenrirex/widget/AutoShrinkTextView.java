/*
 * Keeps the text on one line and fits it to the width. Each fit starts again from the size set at
 * construction and steps down one pixel at a time until the measured text fits or the floor is
 * reached, so shorter text grows back. Fitting runs whenever measuring gives a bounded width, and
 * again when the text changes.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** A one-line TextView that shrinks its text size, down to a minimum, until the text fits its width. */
public class AutoShrinkTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    private final float maxTextSize;
    private final float minTextSize;

    public AutoShrinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(1);
        maxTextSize = getTextSize();
        // The floor is 8sp in pixels, capped at the starting size so that a small starting size is
        // never raised.
        minTextSize = Math.min(maxTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            fit(MeasureSpec.getSize(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before layout getWidth() is 0, so fit returns at once, including during construction
        // before the size fields are set.
        fit(getWidth());
    }

    private void fit(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        String text = getText().toString();
        // Measuring with a copy of the paint leaves the view's own paint untouched until the final
        // size is applied.
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(text) > available) {
            size = Math.max(minTextSize, size - 1f);
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
