/*
 * Reports whether free space on the external storage directory is below 5 MB, answering false
 * whenever the directory is missing or the check throws.
 */
package com.jalnelix.android.wdb.talk.util;

import android.os.StatFs;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;

public final class StorageUtils {

    private static final Logger logger = LoggerFactory.getLogger("StorageUtils");

    /**
     * 是否外部存储空间剩余空间小于 5M
     */
    public static boolean isExternalStorageLow() {
        boolean storageLow = false;
        try {
            File directory = PrivacyProxyCall.Proxy.getExternalStorageDirectory();
            if (directory != null && directory.exists()) {
                StatFs statFs = new StatFs(directory.getPath());
                long blockSize = statFs.getBlockSize();
                long availableBlocks = statFs.getAvailableBlocks();
                // 获取可用外部存储空间
                long availableBlockSize = availableBlocks * blockSize;
                //转为kb
                long size = availableBlockSize / 1024;
                // 是否小于 5M
                if (size < 5 * 1024) {
                    storageLow = true;
                }
            }
        } catch (Exception ex) {
        }
        return storageLow;
    }
}
