package com.fenvolin.lib.link.api;

/**
 * Stand-in for the long-link library's data listener (not served by any registry): receives each
 * downstream frame of its channel, on the link's own thread.
 */
public interface ILinkDataListener {
    void onData(byte[] data);
}
