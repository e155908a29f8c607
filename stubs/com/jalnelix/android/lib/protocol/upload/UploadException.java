package com.jalnelix.android.lib.protocol.upload;

/** Stand-in for the outside upload library's failure (not served by any registry). */
public class UploadException extends Exception {

    public UploadException(String message, Throwable cause) {
        super(message, cause);
    }
}
