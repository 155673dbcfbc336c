/*
 * Maps an external action string to an auth step: token expiry signs out without a broadcast.
 */
package com.telteria.client.auth;

/**
 * 当从外部获得了特定的动作，进行相关处理
 *
 */
public class AuthActionHandler {

    public static void handleAction(String action) {

        if ("com.telteria.auth.tokenexpired".equals(action)) {
            TelteriaAuthManager.getInstance().signOut(false);
        }

    }

}
