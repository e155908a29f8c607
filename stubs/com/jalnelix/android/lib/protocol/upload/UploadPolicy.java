package com.jalnelix.android.lib.protocol.upload;

/** Stand-in for the outside upload library's upload policies (not served by any registry). */
public enum UploadPolicy {
    AUTO
}
