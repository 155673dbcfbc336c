/*
 * Drives TelteriaAuth against a local MockWebServer that serves the auth URL. Each test
 * initializes the default app for authapp and queues JSON replies. It then checks the requests
 * sent, the user returned, the failure codes, and whether a credential remains in the default
 * CredentialStore.
 */
package com.telteria.client.auth;

import com.telteria.client.CredentialStore;
import com.telteria.client.SyncReference;
import com.telteria.client.auth.intenal.Task;
import com.telteria.client.auth.intenal.TelteriaUser;
import com.telteria.client.auth.listener.OnFailureListener;
import com.telteria.client.auth.listener.OnSuccessListener;
import com.telteria.client.auth.result.AuthResult;
import com.telteria.client.receiver.TelteriaAuthCastReceiver;
import com.telteria.wilddogcore.TelteriaApp;
import com.telteria.wilddogcore.TelteriaOptions;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TelteriaAuthTest {

    private static final String APP_ID = "authapp";

    private static MockWebServer server;

    private static CredentialStore store;

    @BeforeClass
    public static void startAuthServer() throws IOException {
        server = new MockWebServer();
        // Port 0 lets the OS choose a free port; the property below is built from whatever port
        // results.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // AuthUrls reads the property once, when it loads; no test loads it before this.
        System.setProperty("telteria.authUrl", "http://127.0.0.1:" + server.getPort());
        // The store inside the process-wide default Config; tests inspect it after sign-in and
        // sign-out.
        store = SyncReference.getDefaultConfig().getCredentialStore();
    }

    @AfterClass
    public static void stopAuthServer() throws IOException {
        server.shutdown();
    }

    @Before
    public void useAuthApp() {
        // Runs before every test, so each test starts from a default app whose sync URL names
        // authapp.
        TelteriaApp.initializeApp(new TelteriaOptions.Builder().setSyncUrl("https://" + APP_ID + ".telteria.com").build());
        TelteriaAuth.getInstance();
    }

    @Test
    public void signInVerifiesTheTokenFetchesTheUserAndStoresTheCredential() throws Exception {
        // Two replies in order: verifyCustomToken returns the idToken, then getAccountInfo returns
        // the account that becomes the user.
        server.enqueue(new MockResponse().setBody("{\"idToken\":\"id-1\"}"));
        server.enqueue(new MockResponse().setBody("{\"users\":[{\"localId\":\"u1\",\"displayName\":\"Ann\","
                + "\"providerId\":\"custom\",\"providerUserInfo\":[]}]}"));

        final AuthResult[] result = new AuthResult[1];
        final CountDownLatch done = new CountDownLatch(1);
        TelteriaAuth.getInstance().signInWithCustomToken("custom-token")
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        result[0] = authResult;
                        done.countDown();
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));

        TelteriaUser user = result[0].getTelteriaUser();
        assertEquals("u1", user.getUid());
        assertEquals("Ann", user.getDisplayName());
        RecordedRequest verify = server.takeRequest();
        assertEquals("/v2/" + APP_ID + "/auth/verifyCustomToken", verify.getPath());
        assertEquals("{\"token\":\"custom-token\"}", verify.getBody().readUtf8());
        RecordedRequest account = server.takeRequest();
        assertEquals("/v2/" + APP_ID + "/auth/getAccountInfo", account.getPath());
        // The second request sends the idToken from the first reply, which shows the two calls are
        // chained.
        assertEquals("{\"idToken\":\"id-1\"}", account.getBody().readUtf8());
        // True only if sign-in stored a credential for authapp and session default; clearing it
        // also resets the store for later tests.
        assertTrue(store.clearCredential(APP_ID, "default"));
    }

    /**
     * Signs in, waits up to 10 seconds for the failure, consumes one recorded request so later
     * takeRequest calls stay aligned, and casts the exception; any other exception type throws
     * ClassCastException.
     */
    private static TelteriaAuthException signInFailure() throws InterruptedException {
        final Exception[] failure = new Exception[1];
        final CountDownLatch done = new CountDownLatch(1);
        Task<AuthResult> task = TelteriaAuth.getInstance().signInWithCustomToken("bad-token");
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                failure[0] = e;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        server.takeRequest();
        return (TelteriaAuthException) failure[0];
    }

    @Test
    public void errcodeReplyOrHttpErrorFailsTheSignIn() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"errcode\":40002,\"message\":\"no uid\"}"));
        TelteriaAuthException failure = signInFailure();
        // A reply with an errcode passes its code and message through to the exception.
        assertEquals(40002, failure.getErrCode());
        assertEquals("no uid", failure.getMessage());

        server.enqueue(new MockResponse().setResponseCode(500));
        // An HTTP 500 with no body yields the HTTP status as the error code.
        assertEquals(500, signInFailure().getErrCode());
    }

    @Test
    public void replyWithoutIdTokenOrUserFailsTheSignIn() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        // A reply without an idToken, a body that is not JSON, and an empty user list all fail
        // with the same code, 789.
        assertEquals(789, signInFailure().getErrCode());

        server.enqueue(new MockResponse().setBody("not json"));
        assertEquals(789, signInFailure().getErrCode());

        server.enqueue(new MockResponse().setBody("{\"idToken\":\"id-2\"}"));
        server.enqueue(new MockResponse().setBody("{\"users\":[]}"));
        assertEquals(789, signInFailure().getErrCode());
        // The third case made two requests but the helper consumed only one, so the getAccountInfo
        // request is taken here to keep the queue in step.
        server.takeRequest();
    }

    @Test
    public void signOutClearsTheCredential() {
        store.storeCredential(APP_ID, "default", "{}");
        TelteriaAuth.getInstance().signOut();
        // False because signOut already removed the credential.
        assertFalse(store.clearCredential(APP_ID, "default"));
    }

    @Test
    public void onlyTheTokenExpiredActionClearsTheCredential() {
        store.storeCredential(APP_ID, "default", "{}");
        // A sign-in-success action leaves the credential in place, so clearing it still finds it.
        TelteriaAuthCastReceiver.onReceive("com.telteria.wilddogauth.signinsuccess");
        assertTrue(store.clearCredential(APP_ID, "default"));

        store.storeCredential(APP_ID, "default", "{}");
        TelteriaAuthCastReceiver.onReceive("com.telteria.auth.tokenexpired");
        // The token-expired action removes the credential first, so there is nothing left to
        // clear.
        assertFalse(store.clearCredential(APP_ID, "default"));
    }
}
