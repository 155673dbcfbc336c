package com.telteria.client;

import com.telteria.client.core.Config;

public class SyncReference {

    /**
     * Created once when the class loads, so every caller shares one credential store.
     */
    private static final Config defaultConfig = new Config();

    /**
     * The same process-wide config at every call.
     */
    public static Config getDefaultConfig() {
        return defaultConfig;
    }
}
