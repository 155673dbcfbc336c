/*
 * Holds the sync URL an app is created with. Instances come only from the nested Builder, and the
 * URL has no setter once built.
 */
package com.telteria.wilddogcore;

import com.telteria.client.utilities.StringUtils;

public class TelteriaOptions {
    private String syncUrl;

    private TelteriaOptions(String syncUrl) {
        this.syncUrl = syncUrl;
    }

    public String getSyncUrl() {
        return syncUrl;
    }

    public static final class Builder {

        private String syncUrl;

        public Builder() {
        }

        /**
         * Copies the URL from existing options so new options can be derived from them; a null
         * argument throws NullPointerException.
         */
        public Builder(TelteriaOptions telteriaOptions) {
            syncUrl = telteriaOptions.getSyncUrl();
        }

        public Builder setSyncUrl(String syncUrl) {
            if (StringUtils.isEmpty(syncUrl)) {
                throw new RuntimeException("The syncUrl can't be empty ! Please set it");
            }
            this.syncUrl = syncUrl;
            // Returns the same builder so that calls can be chained before build.
            return this;
        }

        /**
         * The URL is not checked here; if setSyncUrl was never called it stays null, and
         * TelteriaApp.createApp rejects it.
         */
        public TelteriaOptions build() {
            return new TelteriaOptions(syncUrl);
        }
    }
}
