/*
 * Forces the given Typeface onto the paint for both drawing and measuring, through one shared
 * helper, so that measured widths match the drawn glyphs.
 */
package com.meltario.freeway.android;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    private static void applyTypeface(Paint paint, Typeface newType) {
        Typeface oldType = paint.getTypeface();
        int oldStyle = oldType == null ? 0 : oldType.getStyle();
        // fakeStyle keeps the style bits the old paint had that the new typeface lacks. For
        // example, an old BOLD_ITALIC (3) with a new plain face (0) gives 3, so both bold and skew
        // are simulated.
        int fakeStyle = oldStyle & ~newType.getStyle();

        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(newType);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
