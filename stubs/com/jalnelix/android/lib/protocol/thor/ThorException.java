package com.jalnelix.android.lib.protocol.thor;

/**
 * Stand-in for the outside API client's failure (not served by any registry): the server's error
 * code and message, or a client-side one (negative code) when the request could not be made or the
 * reply not read. The description is the text meant for the user.
 */
public class ThorException extends Exception {
    private final int code;
    private final String description;

    public ThorException(int code, String message, String description) {
        super(message);
        this.code = code;
        this.description = description != null ? description : message;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
