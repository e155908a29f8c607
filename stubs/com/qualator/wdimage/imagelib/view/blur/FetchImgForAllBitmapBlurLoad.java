package com.qualator.wdimage.imagelib.view.blur;

import android.graphics.Bitmap;

import com.qualator.wdimage.imagelib.fetch.FetchBehavior;
import com.qualator.wdimage.imagelib.util.ImageBlurUtils;

/**
 * Stand-in for the image library's blur-load behaviour (not served by any registry): the decoded
 * bitmap is blurred with the given radius (in pixels) before it is shown.
 */
public class FetchImgForAllBitmapBlurLoad extends FetchBehavior {
    private final int radius;

    private FetchImgForAllBitmapBlurLoad(int radius) {
        this.radius = radius;
    }

    public static FetchImgForAllBitmapBlurLoad getInstance(int radius) {
        return new FetchImgForAllBitmapBlurLoad(radius);
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        return ImageBlurUtils.fastBlur(bitmap, radius, true);
    }
}
