package com.telteria.client.receiver;

import com.telteria.client.auth.AuthActionHandler;

/**
 * Receiving end of the auth actions: each one is handed to AuthActionHandler.
 */
public class TelteriaAuthCastReceiver {

    /**
     * Static, so no instance is needed. The action is passed on unchanged.
     */
    public static void onReceive(String action) {
        AuthActionHandler.handleAction(action);
    }
}
