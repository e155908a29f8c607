/*
 * Uploads a local image file asynchronously through WDUpload and reports progress, success and
 * failure to an UploadCallback. uploadImage first checks that the path is non-empty and the file
 * exists; if not, it calls onFail synchronously and returns. Otherwise it builds a request through
 * createUploadRequest with the image type and the scope from getUploadScope. It then attaches
 * listeners that forward to the callback, adds a compression transformer and submits the request.
 */
package com.jalnelix.android.wdb.talk.util;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.jalnelix.android.lib.protocol.upload.FileTransformer;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadFileType;
import com.jalnelix.android.lib.protocol.upload.UploadPolicy;
import com.jalnelix.android.lib.protocol.upload.UploadResult;
import com.jalnelix.android.lib.protocol.upload.WDUpload;
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback;
import com.jalnelix.android.lib.protocol.upload.WDUploadProgressListener;
import com.jalnelix.android.lib.protocol.upload.WDUploadRequest;

import java.io.File;

public class ImageUploader {

    private static Logger logger = UserInfoHelper.accountProvider.getLogger();

    /**
     * Used as both the width and the height limit passed to the compression transformer.
     */
    private static int maxImageSize = 1080;

    public interface UploadCallback {

        void onUploadProgress(long uploadedSize, long totalSize);

        void onSuccess(String path, String url, String rawUrl);

        void onFail(String path, Throwable tr);

    }

    public static void uploadImage(Context context, final String imagePath, final UploadCallback callback) {
        if(TextUtils.isEmpty(imagePath)){
            logger.d("imagePath is null");
            callback.onFail(imagePath, new Exception("imagePath is null"));
            return;
        }
        File file = new File(imagePath);
        if(!file.exists()){
            logger.d("imagePath file is not exist");
            callback.onFail(imagePath, new Exception("imagePath file is not exist"));
            return;
        }
        WDUploadRequest wdUploadRequest = createUploadRequest(context, file, UploadFileType.IMAGE,
                getUploadScope());

        wdUploadRequest.progress(new WDUploadProgressListener() {
            @Override
            public void onProgress(long alreadySent, long total, float percent) {
                callback.onUploadProgress(alreadySent, total);
            }
        });
        wdUploadRequest.callback(new WDUploadCallback() {
            @Override
            public void onSuccess(File file, UploadResult uploadResult) {
                // Both url and rawUrl receive uploadResult.getUrl(), so callers get the same value
                // twice.
                callback.onSuccess(imagePath, uploadResult.getUrl(), uploadResult.getUrl());
            }

            @Override
            public void onFinish(File file) {
            }

            @Override
            public void onError(File file, UploadException e) {
                // Failures of the upload itself arrive here with the UploadException; the two
                // early returns above pass plain Exceptions instead.
                callback.onFail(imagePath, e);
            }
        });

        wdUploadRequest.transformer(new FileTransformer.CompressImageFileTransformer(maxImageSize,
                maxImageSize, 100));

        WDUpload.getInstance().uploadAsync(wdUploadRequest);
    }

    private static WDUploadRequest createUploadRequest(Context context, File file, UploadFileType
            uploadFileType, String scope) {
        WDUploadRequest wdUploadRequest = WDUpload.getInstance().createRequest();
        // The request sets callbackOnUI to false, so UploadCallback implementations should not
        // assume they run on the main thread and should post any view updates.
        wdUploadRequest.scope(scope).context(context).file(file).fileType(uploadFileType)
                .policy(UploadPolicy.AUTO).forceUnAdjust(false).forcePrivate(false)
                .callbackOnUI(false).callbackBatchWhenSync(false);
        return wdUploadRequest;
    }

    private static String getUploadScope() {
        return "space";
    }

}
