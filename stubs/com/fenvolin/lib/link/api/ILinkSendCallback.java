package com.fenvolin.lib.link.api;

/**
 * Stand-in for the long-link library's result callback for bind and subscribe (not served by any
 * registry). Called on the link's own thread.
 */
public interface ILinkSendCallback {
    void onSuccess();

    void onFailed(int code, String msg);
}
