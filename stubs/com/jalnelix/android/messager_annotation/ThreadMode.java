package com.jalnelix.android.messager_annotation;

/**
 * Stand-in for the platform event bus's delivery modes (not served by any registry).
 */
public enum ThreadMode {
    /** On the posting thread. */
    POST,
    /** On the main thread. */
    MAIN,
    /** Off the main thread: on the posting thread unless that is the main thread. */
    BACKGROUND,
    /** Always on a pool thread. */
    ASYNC
}
