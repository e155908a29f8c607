package com.jalnelix.android.lib.media.base;

/** Stand-in for the outside media library's asset type (not served by any registry): a picked or made media item. */
public interface AssetInterface {
}
