package com.jalnelix.android.lib.protocol.upload;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the outside upload library (not served by any registry). There is no upload server:
 * on a background thread the file (after the request's transformer) is copied into
 * files/upload/&lt;scope&gt;/ of the app, and its file:// URL is the result URL. A file that can't
 * be read or copied fails with an UploadException. Callbacks run on that thread, or on the main
 * thread with callbackOnUI(true).
 */
public class WDUpload {
    private static final WDUpload INSTANCE = new WDUpload();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "upload");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static WDUpload getInstance() {
        return INSTANCE;
    }

    public WDUploadRequest createRequest() {
        return new WDUploadRequest();
    }

    public void uploadAsync(final WDUploadRequest request) {
        executor.execute(() -> upload(request));
    }

    private void upload(final WDUploadRequest request) {
        final File file = request.file;
        UploadResult result = null;
        UploadException error = null;
        try {
            if (file == null || !file.canRead()) {
                throw new IOException("can't read " + file);
            }
            File source = request.transformer != null ? request.transformer.transform(request.context, file) : file;
            File dir = new File(request.context.getApplicationContext().getFilesDir(),
                    "upload/" + (request.scope != null ? request.scope : "default"));
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("can't create " + dir);
            }
            String name = source.getName();
            int dot = name.lastIndexOf('.');
            File target = new File(dir, UUID.randomUUID() + (dot >= 0 ? name.substring(dot) : ""));
            copy(request, source, target);
            if (source != file) {
                source.delete();
            }
            result = new UploadResult("file://" + target.getAbsolutePath());
        } catch (IOException | RuntimeException e) {
            error = new UploadException("upload failed: " + e.getMessage(), e);
        }
        final UploadResult success = result;
        final UploadException failure = error;
        deliver(request, () -> {
            if (request.callback == null) {
                return;
            }
            if (failure != null) {
                request.callback.onError(file, failure);
            } else {
                request.callback.onSuccess(file, success);
            }
            request.callback.onFinish(file);
        });
    }

    private void copy(WDUploadRequest request, File source, File target) throws IOException {
        final long total = source.length();
        long sent = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                sent += n;
                if (request.progress != null) {
                    final long done = sent;
                    deliver(request, () -> request.progress.onProgress(done, total, total > 0 ? done * 100f / total : 100f));
                }
            }
        }
    }

    private void deliver(WDUploadRequest request, Runnable callback) {
        if (request.callbackOnUI) {
            mainHandler.post(callback);
        } else {
            callback.run();
        }
    }
}
