package com.fenvolin.lib.link.api;

/**
 * Stand-in for the long-link library's settings (not served by any registry). mConnEnv picks the
 * server environment (0 release, 1 pre, 2 daily); the stand-in has one server for all.
 */
public class LinkConfig {
    public int mConnEnv;
}
