/*
 * Hands out one TelteriaAuth per app id and forwards sign-in and sign-out to the shared
 * TelteriaAuthManager. The app id is extracted from the sync URL of the named TelteriaApp. Every
 * lookup through getInstance overwrites the static currentAppId. So sign-in, credential storage
 * and new TelteriaUser objects all act on the app looked up last, not on the instance the call is
 * made on.
 */
package com.telteria.client.auth;

import com.telteria.client.auth.intenal.Task;
import com.telteria.client.auth.result.AuthResult;
import com.telteria.client.utilities.Validation;
import com.telteria.wilddogcore.TelteriaApp;
import com.telteria.wilddogcore.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * TelteRia 用户授权模型 每一个WilddogApp对应一个WilddogAuth 用以来标识身份 TelteriaApp中记录了Appid
 *
 */
public class TelteriaAuth {

    private static String currentAppId;

    private static Map<String, TelteriaAuth> instances;

    private static TelteriaAuthManager authManager;

    private TelteriaAuth() {
    }

    private static TelteriaAuth getOrCreate(String name) {

        Validation.checkNotEmpty(name, "Name can't be empty !");
        TelteriaAuth telteriaAuth = null;

        if (instances == null) {
            instances = new HashMap<String, TelteriaAuth>();
        }

        // Two app names whose sync URLs yield the same app id share one instance.
        String appId = UrlUtils.extractAppName(TelteriaApp.getInstance(name)
                .getTelteriaOptions().getSyncUrl());

        telteriaAuth = instances.get(appId);

        // Set on every lookup, including cache hits, before the instance is returned.
        currentAppId = appId;

        if (telteriaAuth == null) {
            telteriaAuth = new TelteriaAuth();
            // The manager is fetched only when a new instance is created; getInstance returns the
            // same process-wide manager either way.
            authManager = TelteriaAuthManager.getInstance();
            instances.put(appId, telteriaAuth);
        }

        return telteriaAuth;
    }

    /**
     * get default TelteriaAuth
     *
     * @return TelteriaAuth
     */
    public static TelteriaAuth getInstance() {
        return getOrCreate(TelteriaApp.getInstance().getName());
    }

    /**
     * get custom TelteriaAuth
     *
     * @param telteriaApp
     * @return TelteriaAuth
     */
    public static TelteriaAuth getInstance(TelteriaApp telteriaApp) {
        String name = telteriaApp.getName();
        Validation.checkNotEmpty(name, "appId can't be empty !");
        return getOrCreate(name);
    }

    /**
     * 使用 customtoken 进行auth验证。
     *
     * @param customToken
     * @return Task<AuthResult>
     */
    public Task<AuthResult> signInWithCustomToken(String customToken) {
        Validation.checkNotNull(customToken);
        // Uses the static currentAppId, so a getInstance call for another app between obtaining
        // this object and signing in changes which app is signed in.
        return authManager.signInWithCustomToken(currentAppId, customToken);
    }

    /**
     * 注销登录
     */
    public void signOut() {
        authManager.signOut(true);
    }

    /**
     * @return current appId
     */
    public static String getAppId() {
        return currentAppId;
    }

}
