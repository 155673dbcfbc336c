/*
 * Per-instance settings: each Config owns one CredentialStore for its whole life, builds a new
 * Logger wrapper on every getLogger call, and always reports the same session persistence key.
 */
package com.telteria.client.core;

import com.telteria.client.CredentialStore;
import com.telteria.client.utilities.Logger;

public class Config {

    private final CredentialStore credentialStore = new CredentialStore();

    private boolean frozen;

    /**
     * Nothing changes a Config after this, so it only marks it.
     */
    public void freeze() {
        frozen = true;
    }

    public CredentialStore getCredentialStore() {
        return credentialStore;
    }

    public Logger getLogger(String component) {
        return new Logger(component);
    }

    public String getSessionPersistenceKey() {
        return "default";
    }
}
