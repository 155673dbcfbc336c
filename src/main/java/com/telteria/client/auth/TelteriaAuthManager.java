/*
 * Runs sign-in against the auth server and keeps the signed-in user and local credential in static
 * state. A sign-in call builds the verifyCustomToken URL and starts a thread that posts the token
 * through AuthHttp. That thread fetches account info with the returned idToken, parses the user,
 * stores the token in the CredentialStore, broadcasts, then completes the Task on the serial
 * executor. Credentials are keyed by TelteriaAuth's current app id and the config's session
 * persistence key, so TelteriaAuth must have been looked up before storing or clearing. Sign-out
 * optionally broadcasts and then clears that same entry.
 */
package com.telteria.client.auth;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.telteria.client.CredentialStore;
import com.telteria.client.SyncReference;
import com.telteria.client.auth.intenal.AccountInfo;
import com.telteria.client.auth.intenal.AuthHttp;
import com.telteria.client.auth.intenal.SerialExecutor;
import com.telteria.client.auth.intenal.Task;
import com.telteria.client.auth.intenal.TelteriaUser;
import com.telteria.client.auth.intenal.TelteriaUserParser;
import com.telteria.client.auth.result.AuthResult;
import com.telteria.client.auth.result.TaskCompletionSource;
import com.telteria.client.core.Config;
import com.telteria.client.utilities.Logger;
import com.telteria.client.utilities.encoding.JsonMapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * TelteRia 用户授权管理类
 * <p>
 * TelteriaAuth中对象必须经过本类的方法来实现，保存本地授权信息
 */
public class TelteriaAuthManager {

    /**
     * Created on the first getInstance call; its constructor fills config, credentialStore and
     * logger, which the static credential methods read, so getInstance must have run before them.
     */
    private static TelteriaAuthManager instance;

    /**
     * Completions go through this one-thread executor, so task results and errors are set in the
     * order they were posted, off the HTTP callback thread.
     */
    private static SerialExecutor callbackExecutor = SerialExecutor.getInstance();

    private static Config config;

    private static CredentialStore credentialStore;

    /**
     * Set on each successful sign-in, just before the token is stored.
     */
    private static TelteriaUser currentUser;

    private static Logger logger;

    public static TelteriaAuthManager getInstance() {
        if (instance == null) {
            instance = new TelteriaAuthManager();
        }
        return instance;
    }

    private TelteriaAuthManager() {

        // The default config is loaded and frozen once; later constructions reuse it.
        if (config == null) {
            config = SyncReference.getDefaultConfig();
            config.freeze();
        }

        credentialStore = config.getCredentialStore();
        logger = config.getLogger("TelteriaAuthManager");

    }

    /**
     * Runs the POST on a new thread. On success it reads idToken and fetches the account info with
     * it, then sets currentUser, stores the token, broadcasts sign-in and completes the task, in
     * that order. An error from either request completes the task with a TelteriaAuthException, as
     * does a reply without idToken or without a readable user, with code 789.
     */
    private static void requestSignInPost(final String appId,
                                          final TaskCompletionSource<AuthResult> task,
                                          final String path,
                                          final Map params) {
        new Thread() {

            @Override
            public void run() {
                super.run();
                AuthHttp.postJson(path, params, new AuthCallback<JSONObject>() {

                    public void onSuccess(final JSONObject result) {

                        try {

                            String token = result.getString("idToken");

                            // The account lookup uses the new idToken; a failure there reaches the
                            // task through the inner onError with its own code.
                            AccountInfo.fetchAccountInfo(token, appId, new AuthCallback<String>() {

                                public void onSuccess(final String strJson) {

                                    final AuthResult authResult = new AuthResult() {
                                        @Override
                                        public TelteriaUser getTelteriaUser() {
                                            // The user is parsed again from token and strJson
                                            // on every call, so each call returns a new object.
                                            return TelteriaUserParser.parseUser(token, strJson);
                                        }
                                    };

                                    // Parsed once here to check the reply; the AuthResult handed
                                    // to the caller parses again on each getTelteriaUser call.
                                    TelteriaUser user = authResult.getTelteriaUser();
                                    if (user == null) {
                                        postError(task, new TelteriaAuthException(789, "The account info holds no user"));
                                        return;
                                    }
                                    // Order matters: currentUser and the stored token are in place
                                    // before the broadcast goes out and before the task completes.
                                    currentUser = user;

                                    storeCredentials(token, null, null);
                                    AuthBroadcasts.broadcastSignInSuccess();
                                    postResult(task, authResult);
                                }

                                public void onError(int err, String errMessage) {
                                    TelteriaAuthException telteriaAuthException = new TelteriaAuthException(err,
                                            errMessage);
                                    telteriaAuthException.printStackTrace();
                                    postError(task, telteriaAuthException);
                                }

                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Anything thrown before or while starting the account lookup lands
                            // here with code 789 and the exception's message, which may be null.
                            postError(task, new TelteriaAuthException(789, e.getMessage()));
                        }
                    }

                    public void onError(int err, final String errMessage) {
                        // The HTTP status or the server errcode reported by AuthHttp is kept as
                        // the int code.
                        TelteriaAuthException telteriaAuthException = new TelteriaAuthException(err, errMessage);
                        telteriaAuthException.printStackTrace();
                        postError(task, telteriaAuthException);
                    }
                });
            }
        }.start();
    }

    /**
     * Same flow as requestSignInPost but issues a GET through AuthHttp.getJson, with params sent
     * as a query string; params come before path in this signature, unlike the POST variant.
     */
    private static void requestSignInGet(final String appId,
                                         final TaskCompletionSource<AuthResult> task,
                                         final Map params,
                                         final String path
    ) {
        new Thread() {

            @Override
            public void run() {
                super.run();
                AuthHttp.getJson(path, params, new AuthCallback<JSONObject>() {

                    public void onSuccess(final JSONObject result) {

                        try {

                            // A reply without idToken throws JSONException, caught below and
                            // reported with code 789.
                            String token = result.getString("idToken");

                            AccountInfo.fetchAccountInfo(token, appId, new AuthCallback<String>() {

                                public void onSuccess(final String strJson) {

                                    final AuthResult authResult = new AuthResult() {
                                        @Override
                                        public TelteriaUser getTelteriaUser() {
                                            // Reparses on every call, so each call builds a new
                                            // user object.
                                            return TelteriaUserParser.parseUser(token, strJson);
                                        }
                                    };

                                    TelteriaUser user = authResult.getTelteriaUser();
                                    // parseUser returns null when users or providerUserInfo is
                                    // missing; the task then fails with 789 and no credential is
                                    // stored.
                                    if (user == null) {
                                        postError(task, new TelteriaAuthException(789, "The account info holds no user"));
                                        return;
                                    }
                                    currentUser = user;

                                    // Writes the token under the current app id and session key,
                                    // replacing any earlier entry.
                                    storeCredentials(token, null, null);
                                    AuthBroadcasts.broadcastSignInSuccess();
                                    postResult(task, authResult);
                                }

                                public void onError(int err, String errMessage) {
                                    TelteriaAuthException telteriaAuthException = new TelteriaAuthException(err,
                                            errMessage);
                                    telteriaAuthException.printStackTrace();
                                    postError(task, telteriaAuthException);
                                }

                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            postError(task, new TelteriaAuthException(789, e.getMessage()));
                        }
                    }

                    public void onError(int err, final String errMessage) {
                        TelteriaAuthException telteriaAuthException = new TelteriaAuthException(err, errMessage);
                        telteriaAuthException.printStackTrace();
                        // Errors from getJson carry the HTTP status, the body errcode, or 789 for
                        // transport and parse failures.
                        postError(task, telteriaAuthException);
                    }
                });
            }
        }.start();
    }

    /**
     * Generic so it can complete any task type; the result is set later on the serial executor
     * thread, not on the caller's thread.
     */
    private static <T> void postResult(final TaskCompletionSource<T> task, final T result) {
        callbackExecutor.execute(new Runnable() {
            public void run() {
                task.setResult(result);
            }
        });
    }

    /**
     * Mirrors postResult for failures, so an error and a result posted for different tasks keep
     * their submission order.
     */
    private static void postError(final TaskCompletionSource<AuthResult> task,
            final TelteriaAuthException telteriaAuthException) {
        callbackExecutor.execute(new Runnable() {
            public void run() {
                task.setException(telteriaAuthException);
            }
        });
    }

    /**
     * With broadcast true the sign-out broadcast goes out before credentials are cleared. The
     * token-expired path passes false, so it clears credentials without a broadcast.
     */
    public void signOut(boolean broadcast) {
        if (broadcast)
            AuthBroadcasts.broadcastSignOutSuccess();
        clearCredentials();

    }

    // ==============auth sign in==============

    public Task<AuthResult> signInWithCustomToken(String appId, String customToken) {
        // The task is returned at once and completed later from the executor; the caller does not
        // wait for the network here.
        TaskCompletionSource<AuthResult> taskCompletionSource = new TaskCompletionSource<>();
        requestCustomTokenSignIn(appId, customToken, taskCompletionSource);
        return taskCompletionSource.getTask();
    }

    private void requestCustomTokenSignIn(String appId,
                                          String customToken,
                                          TaskCompletionSource<AuthResult> taskCompletionSource) {
        // For appId "demo" this yields BASE_URL followed by "/v2/demo/auth/verifyCustomToken".
        String path = String.format(AuthUrls.VERIFY_CUSTOM_TOKEN_URL, appId);
        Map<String, String> params = new HashMap<>();
        // postJson turns this map into the body {"token":"<customToken>"}, quoting the value
        // unless it starts with "[".
        params.put("token", customToken);

        requestSignInPost(appId, taskCompletionSource, path, params);

    }

    // -----------------------------------------------local
    // credentials------------------------------------------------//

    static boolean storeCredentials(String token,
                                    Map<String, Object> authData,
                                    Map<String, Object> userData) {
        String telteriaId = TelteriaAuth.getAppId();
        // The store key is the pair of current app id and session persistence key;
        // clearCredentials uses the same pair.
        String sessionId = config.getSessionPersistenceKey();
        // Remove any credential already stored for this session
        credentialStore.clearCredential(telteriaId, sessionId);
        Map<String, Object> credentials = new HashMap<String, Object>();
        credentials.put("token", token);
        // The stored JSON holds the token plus empty authData and userData objects.
        credentials.put("authData", new HashMap<String, Object>());
        credentials.put("userData", new HashMap<String, Object>());

        try {

            if (logger.isLoggingEnabled()) {
                logger.log("Storing credentials for Telteria \"" + telteriaId + "\" and session \"" + sessionId
                        + "\".");
            }
            // A JsonProcessingException from serializing is rethrown unchecked to the caller.
            String encoded = JsonMapper.getInstance().writeValueAsString(credentials);
            // Returns the store's success flag; the sign-in flow does not check it.
            return credentialStore.storeCredential(telteriaId, sessionId, encoded);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Returns what the store reports for removing the entry of the current app id and session.
     */
    private static boolean clearCredentials() {
        String telteriaId = TelteriaAuth.getAppId();
        String sessionId = config.getSessionPersistenceKey();

        if (logger.isLoggingEnabled()) {
            logger.log("Clearing credentials for Telteria \"" + telteriaId + "\" and session \"" + sessionId
                    + "\".");
        }
        return credentialStore.clearCredential(telteriaId, sessionId);
    }

    // -----------------------------------------------local
    // credentials-------------------------------------------------//

}
