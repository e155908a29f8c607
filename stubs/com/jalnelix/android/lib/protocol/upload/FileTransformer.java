package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the outside upload library's file transformer (not served by any registry): turns
 * the file to upload into the file actually sent.
 */
public interface FileTransformer {

    File transform(Context context, File file) throws IOException;

    /**
     * Scales an image larger than the given bounds down into them, as a JPEG at the given quality
     * (in the cache dir). Images within the bounds, and files that are no image, are sent as they are.
     */
    class CompressImageFileTransformer implements FileTransformer {
        private final int maxWidth;
        private final int maxHeight;
        private final int quality;

        public CompressImageFileTransformer(int maxWidth, int maxHeight, int quality) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.quality = quality;
        }

        @Override
        public File transform(Context context, File file) throws IOException {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0
                    || (bounds.outWidth <= maxWidth && bounds.outHeight <= maxHeight)) {
                return file;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                    || bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            Bitmap decoded = BitmapFactory.decodeFile(file.getPath(), options);
            if (decoded == null) {
                return file;
            }
            float scale = Math.min(1f, Math.min(maxWidth / (float) decoded.getWidth(),
                    maxHeight / (float) decoded.getHeight()));
            Bitmap scaled = Bitmap.createScaledBitmap(decoded,
                    Math.max(1, Math.round(decoded.getWidth() * scale)),
                    Math.max(1, Math.round(decoded.getHeight() * scale)), true);
            File out = File.createTempFile("upload", ".jpg", context.getCacheDir());
            try (OutputStream stream = new FileOutputStream(out)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            }
            return out;
        }
    }
}
