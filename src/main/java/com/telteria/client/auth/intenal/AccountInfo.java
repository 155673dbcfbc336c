package com.telteria.client.auth.intenal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.telteria.client.auth.AuthCallback;

public class AccountInfo {
    /**
     * Posts the ID token to the account-info endpoint for the given app. The JSON reply is handed
     * back as a string, and error codes and messages pass through unchanged.
     */
    public static void fetchAccountInfo(final String token, String appId, final AuthCallback<String> callback) {
        String url = String.format("https://auth.telteria.com/v2/%s/auth/getAccountInfo", appId);
        Map<String, Object> options = new HashMap<>();
        options.put("idToken", token);
        AuthHttp.postJson(url, options, new AuthCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                callback.onSuccess(result.toString());
            }

            @Override
            public void onError(int error, String msg) {
                callback.onError(error, msg);
            }
        });
    }
}
