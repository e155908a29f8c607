package com.qualator.wdimage.imagelib.request.callback;

import android.graphics.Bitmap;

/**
 * Stand-in for the image library's fetch callback (not served by any registry). It is called on
 * the thread that started the fetch.
 */
public interface WdImageFetchListener {
    void onFetchSuccess(String url, Bitmap bitmap);

    void onFetchFailed(String url);

    void onCanceled(String url);
}
