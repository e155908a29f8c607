package com.fenvolin;

import android.app.Application;

/**
 * Stand-in for the base framework's globals (not served by any registry): holds the running
 * Application, which the host app hands over once at start-up.
 */
public final class Globals {
    private static volatile Application application;

    private Globals() {
    }

    /** Host set-up: called once by the host Application (e.g. in its onCreate). */
    public static void setApplication(Application app) {
        application = app;
    }

    /** Null until the host has called setApplication. */
    public static Application getApplication() {
        return application;
    }
}
