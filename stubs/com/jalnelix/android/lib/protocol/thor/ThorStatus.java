package com.jalnelix.android.lib.protocol.thor;

/**
 * Stand-in for the outside API client's reply status (not served by any registry): the code and
 * message of a successful reply, handed to ThorCallback.onSuccess.
 */
public class ThorStatus {
    private final int code;
    private final String message;

    ThorStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
