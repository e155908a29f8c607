package com.jalnelix.android.lib.protocol.upload;

import java.io.File;

/**
 * Stand-in for the outside upload library's result callback (not served by any registry): onSuccess
 * or onError, then onFinish.
 */
public interface WDUploadCallback {

    void onSuccess(File file, UploadResult result);

    void onFinish(File file);

    void onError(File file, UploadException e);
}
