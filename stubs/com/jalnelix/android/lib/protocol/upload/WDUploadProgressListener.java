package com.jalnelix.android.lib.protocol.upload;

/** Stand-in for the outside upload library's progress listener (not served by any registry); percent is 0..100. */
public interface WDUploadProgressListener {

    void onProgress(long alreadySent, long total, float percent);
}
