package com.qualator.wdimage.imagelib.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the image library's blur helpers (not served by any registry): a two-pass box
 * blur (horizontal, then vertical) with the given radius in pixels.
 */
public final class ImageBlurUtils {
    private ImageBlurUtils() {
    }

    /**
     * Blurs the bitmap; with canReuseInBitmap a mutable bitmap is blurred in place, otherwise a
     * copy is. A radius below 1 gives the bitmap (or its copy) unblurred.
     */
    public static Bitmap fastBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap
                : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] turned = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs rows and writes them out as columns, so two passes blur both ways.
        blurRowsTurned(pixels, turned, w, h, radius);
        blurRowsTurned(turned, pixels, h, w, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * The platform's RenderScript blur is gone from current Android versions; this gives the
     * same box blur as fastBlur, radius rounded to pixels.
     */
    public static Bitmap rsBlur(Context context, Bitmap source, float radius, boolean canReuseInBitmap) {
        return fastBlur(source, Math.round(radius), canReuseInBitmap);
    }

    private static void blurRowsTurned(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0;
            int sr = 0;
            int sg = 0;
            int sb = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[row + Math.min(Math.max(i, 0), w - 1)];
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int add = in[row + Math.min(x + r + 1, w - 1)];
                int drop = in[row + Math.max(x - r, 0)];
                sa += (add >>> 24) - (drop >>> 24);
                sr += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                sb += (add & 0xff) - (drop & 0xff);
            }
        }
    }
}
