package com.jalnelix.android.lib.protocol.upload;

/** Stand-in for the outside upload library's result (not served by any registry): where the file now is. */
public class UploadResult {
    private final String url;

    UploadResult(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
