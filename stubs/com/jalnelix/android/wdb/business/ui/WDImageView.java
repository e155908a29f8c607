package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.view.blur.FetchImgForAllBitmapBlurLoad;

/**
 * Stand-in for the host app's image view (not served by any registry): the image library's view
 * plus blur loading. With blur loading on, an image loaded by URL is shown blurred; a builder
 * passed to load keeps its own fetch behaviour.
 */
public class WDImageView extends WdImageView {
    private static final int BLUR_RADIUS = 25;

    private boolean blurLoad;

    public WDImageView(Context context) {
        super(context);
    }

    public WDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBlurLoad(boolean blurLoad) {
        this.blurLoad = blurLoad;
    }

    @Override
    public void load(String url) {
        if (blurLoad) {
            load(WdFetcherBuilder.newBuilderWithString(url)
                    .setFetchBehavior(FetchImgForAllBitmapBlurLoad.getInstance(BLUR_RADIUS)));
        } else {
            super.load(url);
        }
    }
}
