package com.telteria.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps credentials in memory, keyed by the Telteria id and the session id.
 */
public class CredentialStore {

    /**
     * A null credential makes ConcurrentHashMap throw NullPointerException. Null ids do not, since
     * they become the text null inside the key.
     */
    private final Map<String, String> credentials = new ConcurrentHashMap<>();

    public boolean storeCredential(String telteriaId, String sessionId, String credential) {
        // A second store under the same pair replaces the first credential. The result is always
        // true.
        credentials.put(key(telteriaId, sessionId), credential);
        return true;
    }

    /**
     * True when there was a credential to remove.
     */
    public boolean clearCredential(String telteriaId, String sessionId) {
        return credentials.remove(key(telteriaId, sessionId)) != null;
    }

    private static String key(String telteriaId, String sessionId) {
        // For example, app id authapp and session default give the key authapp/default.
        return telteriaId + "/" + sessionId;
    }
}
