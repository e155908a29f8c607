package com.qualator.wdimage.imagelib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;

/**
 * Stand-in for the image library's image view (not served by any registry). It shows a local
 * file (a path or a file:// URL) or a drawable resource; anything else (a null or empty URL, a
 * web URL: no network fetch is made, a missing file) shows a plain placeholder colour. Images are
 * centre-cropped unless the layout sets android:scaleType.
 */
public class WdImageView extends ImageView {
    private static final int PLACEHOLDER_COLOR = 0xFFEEEEEE;

    private float aspectRatio;
    private boolean resizeDecode = true;
    private float[] cornerRadii;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public WdImageView(Context context) {
        this(context, null);
    }

    public WdImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WdImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    public void load(String url) {
        load(WdFetcherBuilder.newBuilderWithString(url));
    }

    public void load(int drawableRes) {
        if (drawableRes == 0) {
            setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
        } else {
            setImageResource(drawableRes);
        }
    }

    /** With resize-decode on (the default), the image is decoded down to this view's laid-out size. */
    public void load(WdFetcherBuilder builder) {
        Bitmap bitmap = builder.build().fetchBitmap(resizeDecode ? targetSize(true) : 0, resizeDecode ? targetSize(false) : 0);
        if (bitmap == null) {
            setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
        } else {
            setImageBitmap(bitmap);
        }
    }

    /** Width / height. With a fixed width and a wrap-content (or 0) height, the height follows it, and the other way round. */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setCornersRadius(int radius) {
        setCornersRadius(radius, radius, radius, radius);
    }

    public void setCornersRadius(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        cornerRadii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        invalidate();
    }

    public void setResizeDecode(boolean resizeDecode) {
        this.resizeDecode = resizeDecode;
    }

    public void clear() {
        setImageDrawable(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (aspectRatio <= 0 || lp == null) {
            return;
        }
        boolean heightFree = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT || lp.height == 0;
        boolean widthFree = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT || lp.width == 0;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (heightFree && !widthFree) {
            height = (int) (width / aspectRatio + 0.5f);
        } else if (widthFree && !heightFree) {
            width = (int) (height * aspectRatio + 0.5f);
        } else {
            return;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadii == null) {
            super.onDraw(canvas);
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    private int targetSize(boolean horizontal) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int fixed = lp == null ? 0 : horizontal ? lp.width : lp.height;
        if (fixed > 0) {
            return fixed;
        }
        return horizontal ? getWidth() : getHeight();
    }
}
