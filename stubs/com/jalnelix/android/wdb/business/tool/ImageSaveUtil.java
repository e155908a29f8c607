package com.jalnelix.android.wdb.business.tool;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for the host app's image saver (not served by any registry): copies an image (a local
 * path, a file:// URL or an http(s) URL) into the app's pictures directory on a worker thread.
 * The callback is called on that worker thread.
 */
public final class ImageSaveUtil {

    public interface DownloadCallback {
        void onSuccess(String filePath);

        void onFailure(Throwable e);

        void onCancel();

        void onProgress(float progress);
    }

    private ImageSaveUtil() {
    }

    /**
     * @param notifyGallery when true, the saved file is handed to the media scanner so galleries list it
     */
    public static void downloadImageAsync(final Context context, final String url, final boolean notifyGallery,
                                          final DownloadCallback callback) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = save(appContext, url, callback);
                    if (notifyGallery) {
                        MediaScannerConnection.scanFile(appContext, new String[]{path}, null, null);
                    }
                    callback.onSuccess(path);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }
        }, "ImageSaveUtil").start();
    }

    private static String save(Context context, String url, DownloadCallback callback) throws IOException {
        if (url == null || url.isEmpty()) {
            throw new IOException("no image url");
        }
        long total;
        InputStream in;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            URLConnection connection = new URL(url).openConnection();
            total = connection.getContentLengthLong();
            in = connection.getInputStream();
        } else {
            File source = new File(url.startsWith("file://") ? Uri.parse(url).getPath() : url);
            total = source.length();
            in = new FileInputStream(source);
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            in.close();
            throw new IOException("can't create " + dir);
        }
        File target = new File(dir, "IMG_" + System.currentTimeMillis() + extensionOf(url));
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    callback.onProgress(done * 1f / total);
                }
            }
        }
        return target.getAbsolutePath();
    }

    private static String extensionOf(String url) {
        String name = url;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot).toLowerCase() : "";
        return ext.matches("\\.(jpg|jpeg|png|gif|webp)") ? ext : ".jpg";
    }
}
