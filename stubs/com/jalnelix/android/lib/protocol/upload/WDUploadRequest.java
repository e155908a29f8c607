package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;

import java.io.File;

/** Stand-in for the outside upload library's request (not served by any registry): what to upload and whom to tell. */
public class WDUploadRequest {
    String scope;
    Context context;
    File file;
    UploadFileType fileType;
    UploadPolicy policy;
    boolean forceUnAdjust;
    boolean forcePrivate;
    boolean callbackOnUI;
    boolean callbackBatchWhenSync;
    WDUploadProgressListener progress;
    WDUploadCallback callback;
    FileTransformer transformer;

    WDUploadRequest() {
    }

    public WDUploadRequest scope(String scope) {
        this.scope = scope;
        return this;
    }

    public WDUploadRequest context(Context context) {
        this.context = context;
        return this;
    }

    public WDUploadRequest file(File file) {
        this.file = file;
        return this;
    }

    public WDUploadRequest fileType(UploadFileType fileType) {
        this.fileType = fileType;
        return this;
    }

    public WDUploadRequest policy(UploadPolicy policy) {
        this.policy = policy;
        return this;
    }

    public WDUploadRequest forceUnAdjust(boolean forceUnAdjust) {
        this.forceUnAdjust = forceUnAdjust;
        return this;
    }

    public WDUploadRequest forcePrivate(boolean forcePrivate) {
        this.forcePrivate = forcePrivate;
        return this;
    }

    /** True: callbacks run on the main thread; false: on the upload thread. */
    public WDUploadRequest callbackOnUI(boolean callbackOnUI) {
        this.callbackOnUI = callbackOnUI;
        return this;
    }

    public WDUploadRequest callbackBatchWhenSync(boolean callbackBatchWhenSync) {
        this.callbackBatchWhenSync = callbackBatchWhenSync;
        return this;
    }

    public WDUploadRequest progress(WDUploadProgressListener progress) {
        this.progress = progress;
        return this;
    }

    public WDUploadRequest callback(WDUploadCallback callback) {
        this.callback = callback;
        return this;
    }

    public WDUploadRequest transformer(FileTransformer transformer) {
        this.transformer = transformer;
        return this;
    }
}
