package com.qualator.wdimage.imagelib.fetch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;

import java.io.File;

/**
 * Stand-in for the image library's fetcher (not served by any registry). It does no network
 * fetch: a local path or a file:// URL is decoded (synchronously, on the calling thread); any
 * other URL fails. The result goes through the fetch behaviour, then to the listener.
 */
public class WdFetcher {
    private static final int MAX_SIDE = 2048;

    private final String url;
    private final int width;
    private final int height;
    private final ImageDecodeOptions decodeOptions;
    private final WdImageFetchListener listener;
    private final FetchBehavior behavior;

    WdFetcher(WdFetcherBuilder builder) {
        url = builder.url;
        width = builder.width;
        height = builder.height;
        decodeOptions = builder.decodeOptions;
        listener = builder.callBack;
        behavior = builder.fetchBehavior;
    }

    public void performFetch() {
        fetchBitmap(0, 0);
    }

    /**
     * Decodes the image, tells the listener and returns the bitmap (null on failure). The
     * default size is used when the builder set none (0 = no limit but the 2048px cap).
     */
    public Bitmap fetchBitmap(int defaultWidth, int defaultHeight) {
        String path = localPath(url);
        Bitmap bitmap = path == null ? null : decode(path,
                width > 0 ? width : defaultWidth, height > 0 ? height : defaultHeight);
        if (bitmap != null && behavior != null) {
            bitmap = behavior.process(bitmap);
        }
        if (listener != null) {
            if (bitmap != null) {
                listener.onFetchSuccess(url, bitmap);
            } else {
                listener.onFetchFailed(url);
            }
        }
        return bitmap;
    }

    private static String localPath(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        String path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
        return path != null && path.startsWith("/") && new File(path).isFile() ? path : null;
    }

    private Bitmap decode(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= Math.max(reqWidth, 1)
                && options.outHeight / (sample * 2) >= Math.max(reqHeight, 1)
                && (reqWidth > 0 || reqHeight > 0)) {
            sample *= 2;
        }
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        if (decodeOptions != null && decodeOptions.bitmapConfig != null) {
            options.inPreferredConfig = decodeOptions.bitmapConfig;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
