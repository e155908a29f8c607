package com.jalnelix.android.lib.media.image.data;

import com.jalnelix.android.lib.media.base.AssetInterface;

/** Stand-in for the outside media library's photo asset (not served by any registry): a picked photo. */
public class EditPhotoAsset implements AssetInterface {
    private final String thumbnailImage;

    public EditPhotoAsset(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    /** The photo's location, as "file:" + path. */
    public String getThumbnailImage() {
        return thumbnailImage;
    }
}
