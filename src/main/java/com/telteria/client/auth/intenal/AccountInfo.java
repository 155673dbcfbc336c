/*
 * Posts the caller's ID token as the idToken field to the account-info URL, with the app ID
 * formatted into it. The JSON reply goes back to the callback as a string, and errors pass through
 * with their code and message unchanged.
 */
package com.telteria.client.auth.intenal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.telteria.client.auth.AuthCallback;
import com.telteria.client.auth.AuthUrls;

public class AccountInfo {
    public static void fetchAccountInfo(final String token, String appId, final AuthCallback<String> callback) {
        String url = String.format(AuthUrls.GET_ACCOUNT_INFO_URL, appId);
        Map<String, String> options = new HashMap<>();
        options.put("idToken", token);
        AuthHttp.postJson(url, options, new AuthCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                // The parsed reply is turned back into JSON text, so callers get a String rather
                // than a JSONObject.
                callback.onSuccess(result.toString());
            }

            @Override
            public void onError(int error, String msg) {
                callback.onError(error, msg);
            }
        });
    }
}
