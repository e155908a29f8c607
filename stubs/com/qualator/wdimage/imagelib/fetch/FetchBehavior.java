package com.qualator.wdimage.imagelib.fetch;

import android.graphics.Bitmap;

/**
 * Stand-in for the image library's fetch behaviours (not served by any registry): what is done
 * with a decoded bitmap before it is shown or handed to the callback. This one keeps it as it is.
 */
public abstract class FetchBehavior {

    public Bitmap process(Bitmap bitmap) {
        return bitmap;
    }
}
