package com.jalnelix.android.wdb.talk.model;

/**
 * Plain holder of pixel width, height and a ratio; the ratio is stored separately and is not
 * computed from the other two here.
 */
public class ImageSize {
    public int width;
    public int height;

    public float ratio;

    @Override
    public String toString() {
        return "ImageSize{" +
                "width=" + width +
                ", height=" + height +
                ", ratio=" + ratio +
                '}';
    }
}
