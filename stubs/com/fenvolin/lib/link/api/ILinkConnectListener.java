package com.fenvolin.lib.link.api;

/**
 * Stand-in for the long-link library's connection listener (not served by any registry). Called on
 * the link's own thread.
 */
public interface ILinkConnectListener {
    void connectStart();

    void connectSuccess();

    void connectClosed();

    void connectErrorWithReconnect();

    void connectFail();
}
