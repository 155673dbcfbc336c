/*
 * Checks TelteriaApp registration. Default and named apps are kept and looked up by name, and
 * TelteriaAuth takes its app id from the sync URL. Bad names, null or missing options, empty sync
 * URLs and unknown names are all rejected.
 */
package com.telteria.wilddogcore;

import com.telteria.client.auth.TelteriaAuth;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class TelteriaAppTest {

    private static TelteriaOptions options(String syncUrl) {
        return new TelteriaOptions.Builder().setSyncUrl(syncUrl).build();
    }

    @Test
    public void registersDefaultAndNamedAppsAndTakesTheAppIdFromTheSyncUrl() {
        TelteriaApp app = TelteriaApp.initializeApp(options("https://first.telteria.com"));
        TelteriaApp named = TelteriaApp.initializeApp(options("https://second.telteria.com"), "other");

        assertSame(app, TelteriaApp.getInstance());
        assertEquals(TelteriaApp.DEFAULT_APP_NAME, app.getName());
        assertSame(named, TelteriaApp.getInstance("other"));
        assertEquals("https://second.telteria.com", named.getTelteriaOptions().getSyncUrl());

        TelteriaAuth.getInstance(named);
        // After getInstance(named), the static getAppId reports second, the first label of that
        // app's sync host.
        assertEquals("second", TelteriaAuth.getAppId());
    }

    @Test
    public void rejectsBadNamesOptionsAndLookups() {
        TelteriaOptions good = options("https://first.telteria.com");
        try {
            // The empty name only has to raise some RuntimeException; its exact type is left open.
            TelteriaApp.initializeApp(good, "");
            fail("empty name");
        } catch (RuntimeException expected) {
        }
        try {
            // Passing the default name explicitly is refused with IllegalArgumentException.
            TelteriaApp.initializeApp(good, TelteriaApp.DEFAULT_APP_NAME);
            fail("default name");
        } catch (IllegalArgumentException expected) {
        }
        try {
            TelteriaApp.initializeApp(null);
            fail("null options");
        } catch (NullPointerException expected) {
        }
        try {
            // Options built without a sync URL fail at initializeApp, not at build.
            TelteriaApp.initializeApp(new TelteriaOptions.Builder().build());
            fail("no sync URL");
        } catch (NullPointerException expected) {
        }
        try {
            // An empty sync URL is refused by the builder's setter itself.
            new TelteriaOptions.Builder().setSyncUrl("");
            fail("empty sync URL");
        } catch (RuntimeException expected) {
        }
        // Makes sure a default app exists, so only the unknown name is at issue.
        TelteriaApp.initializeApp(good);
        try {
            TelteriaApp.getInstance("unknown");
            fail("unknown name");
        } catch (RuntimeException expected) {
        }
    }
}
