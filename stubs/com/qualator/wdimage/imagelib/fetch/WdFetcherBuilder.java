package com.qualator.wdimage.imagelib.fetch;

import android.net.Uri;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;

/**
 * Stand-in for the image library's request builder (not served by any registry). Setters return
 * the builder; build() gives the fetcher that WdImageView.load(builder) or performFetch() runs.
 */
public class WdFetcherBuilder {
    final String url;
    String imgFormat;
    ImageDecodeOptions decodeOptions;
    int width;
    int height;
    WdImageFetchListener callBack;
    FetchBehavior fetchBehavior;

    private WdFetcherBuilder(String url) {
        this.url = url;
    }

    public static WdFetcherBuilder newBuilderWithString(String url) {
        return new WdFetcherBuilder(url);
    }

    public static WdFetcherBuilder newBuilderWithSource(Uri uri) {
        return new WdFetcherBuilder(uri == null ? null : uri.toString());
    }

    /** The format asked of the image server ("PNG"); a local file is decoded whatever its format. */
    public WdFetcherBuilder setImgFormat(String imgFormat) {
        this.imgFormat = imgFormat;
        return this;
    }

    /** Its bitmapConfig is used when decoding. */
    public WdFetcherBuilder setImageDecodeOptions(ImageDecodeOptions decodeOptions) {
        this.decodeOptions = decodeOptions;
        return this;
    }

    /** Width (px) the image is decoded down to, at most halving while it stays above it. */
    public WdFetcherBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public WdFetcherBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public WdFetcherBuilder setCallBack(WdImageFetchListener callBack) {
        this.callBack = callBack;
        return this;
    }

    public WdFetcherBuilder setFetchBehavior(FetchBehavior fetchBehavior) {
        this.fetchBehavior = fetchBehavior;
        return this;
    }

    public WdFetcher build() {
        return new WdFetcher(this);
    }
}
