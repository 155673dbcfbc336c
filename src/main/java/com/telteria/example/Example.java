/*
 * Runs against the default app, initialized from a fixed sync URL. Each asynchronous step is
 * waited on through a latch, so the output appears in order before the process exits.
 */
package com.telteria.example;

import com.telteria.client.SyncError;
import com.telteria.client.auth.TelteriaAuth;
import com.telteria.client.auth.intenal.Task;
import com.telteria.client.auth.listener.OnCompleteListener;
import com.telteria.client.auth.result.AuthResult;
import com.telteria.client.core.HostCache;
import com.telteria.wilddogcore.TelteriaApp;
import com.telteria.wilddogcore.TelteriaOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Signs in with the custom token given as the first argument, prints the user or the failure,
 * signs out, then looks up and prints the hosts that serve the app.
 */
public class Example {

    public static void main(String[] args) throws InterruptedException {
        TelteriaOptions options = new TelteriaOptions.Builder()
                .setSyncUrl("https://example-app.telteria.com")
                .build();
        TelteriaApp.initializeApp(options);
        TelteriaAuth auth = TelteriaAuth.getInstance();

        final CountDownLatch signedIn = new CountDownLatch(1);
        // args[0] must exist; with no arguments this line throws ArrayIndexOutOfBoundsException
        // before any request is sent.
        auth.signInWithCustomToken(args[0]).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    System.out.println("Signed in: " + task.getResult().getTelteriaUser());
                } else {
                    System.out.println("Sign-in failed: " + task.getException());
                }
                // Counted down on both success and failure, so the main thread resumes either way.
                signedIn.countDown();
            }
        });
        // Returns after 30 seconds even if sign-in never completes; the boolean result is ignored,
        // so sign-out runs regardless.
        signedIn.await(30, TimeUnit.SECONDS);
        auth.signOut();
        System.out.println("Signed out");

        final CountDownLatch looked = new CountDownLatch(1);
        // Passes an empty list as the second argument; HostCacheTest shows that a non-empty list
        // is sent as the fst query parameter.
        HostCache.getInstance().lookupHost(TelteriaAuth.getAppId(), new ArrayList<String>(),
                new HostCache.HostListener() {
                    @Override
                    public void onHostsReceived(List<String> hosts) {
                        System.out.println("Hosts for " + TelteriaAuth.getAppId() + ": " + hosts);
                        looked.countDown();
                    }

                    @Override
                    public void onError(SyncError error) {
                        // Does not count down the latch: after an error, the wait lasts until
                        // hosts arrive on a retry or the 30-second timeout passes.
                        System.out.println("Host lookup error " + error.getCode() + ": " + error.getMessage());
                    }
                });
        looked.await(30, TimeUnit.SECONDS);
        // The library's thread pools keep the JVM alive.
        System.exit(0);
    }
}
