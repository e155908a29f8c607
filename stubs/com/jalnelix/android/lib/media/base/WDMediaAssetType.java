package com.jalnelix.android.lib.media.base;

/** Stand-in for the outside media library's asset kinds (not served by any registry). */
public enum WDMediaAssetType {
    IMAGE
}
