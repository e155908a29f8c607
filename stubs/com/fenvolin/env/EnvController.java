package com.fenvolin.env;

import standin.Settings;

/**
 * Stand-in for the host app's server environment switch (not served by any registry): the
 * environment is the "env" entry of stubs/settings.json (Daily, Pre or Release; Release when
 * absent), read on every call.
 */
public class EnvController {
    private static final EnvController instance = new EnvController();

    private EnvController() {
    }

    public static EnvController getInstance() {
        return instance;
    }

    public Env getCurrentEnv() {
        String env = Settings.get().getString("env");
        return env != null ? Env.valueOf(env) : Env.Release;
    }

    public enum Env {
        Daily,
        Pre,
        Release
    }
}
