package com.jalnelix.android.lib.protocol.thor;

/**
 * Stand-in for the outside API client's callback (not served by any registry). Subclassed
 * anonymously with the reply type as T: ThorManager reads T from the subclass to parse the reply.
 * Both methods are called on the main thread.
 */
public abstract class ThorCallback<T> {

    public ThorCallback() {
    }

    public abstract void onSuccess(ThorStatus status, T result);

    public abstract void onFailure(ThorException e);
}
