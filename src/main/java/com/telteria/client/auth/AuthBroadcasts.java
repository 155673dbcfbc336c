package com.telteria.client.auth;

import com.telteria.client.receiver.TelteriaAuthCastReceiver;

/**
 * Passes a fixed action string to TelteriaAuthCastReceiver.onReceive on the calling thread.
 */
public class AuthBroadcasts {

    public static void broadcastSignInSuccess() {
        TelteriaAuthCastReceiver.onReceive("com.telteria.wilddogauth.signinsuccess");
    }

    public static void broadcastSignOutSuccess() {
        TelteriaAuthCastReceiver.onReceive("com.telteria.wilddogauth.signoutsuccess");
    }
}
