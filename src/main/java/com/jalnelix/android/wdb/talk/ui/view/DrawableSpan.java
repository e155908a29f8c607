package com.jalnelix.android.wdb.talk.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * Inline icon centred vertically in its line, in place of the characters it covers. The drawable's
 * bounds must be set before it is passed in, or nothing is drawn.
 */
public class DrawableSpan extends ImageSpan {

    public DrawableSpan(@NonNull Drawable drawable) {
        super(drawable, ImageSpan.ALIGN_BASELINE);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Centres the icon in the line: top 0, bottom 60 and icon height 40 give transY 10.
        int transY = top + (bottom - top - drawable.getBounds().bottom) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // Sizes the line around the icon's middle, so a tall icon is not cut off: icon height
            // 40 and font height 48 give ascent -32 and descent 8.
            fm.top = -(drHeight / 2 + fontHeight / 4);
            fm.ascent = fm.top;
            fm.bottom = drHeight / 2 - fontHeight / 4;
            fm.descent = fm.bottom;
        }
        return rect.right;
    }
}
