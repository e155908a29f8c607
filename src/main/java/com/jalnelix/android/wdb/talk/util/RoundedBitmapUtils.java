package com.jalnelix.android.wdb.talk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Rounded-corner copies of bitmaps.
 */
public class RoundedBitmapUtils {

    /**
     * Returns a new ARGB bitmap of the same size with all four corners rounded by radiusPx; the
     * corners outside the curve are transparent. The source is left as it is.
     */
    public static Bitmap round(Bitmap source, int radiusPx) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radiusPx, radiusPx, paint);
        return output;
    }
}
