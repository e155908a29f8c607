package com.yl.lib.privacy_proxy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Environment;

import java.io.File;
import java.net.InetAddress;

/**
 * Stand-in for the privacy-compliance call proxy (a Kotlin library, not served by any registry):
 * Proxy's members pass straight through to the platform calls they stand for.
 */
public class PrivacyProxyCall {
    public static final class Proxy {
        private Proxy() {
        }

        public static File getExternalStorageDirectory() {
            return Environment.getExternalStorageDirectory();
        }

        public static void setPrimaryClip(ClipboardManager manager, ClipData clip) {
            manager.setPrimaryClip(clip);
        }

        public static String getHostAddress(InetAddress address) {
            return address.getHostAddress();
        }
    }
}
