package com.jalnelix.android.lib.protocol.upload;

/** Stand-in for the outside upload library's file kinds (not served by any registry). */
public enum UploadFileType {
    IMAGE
}
