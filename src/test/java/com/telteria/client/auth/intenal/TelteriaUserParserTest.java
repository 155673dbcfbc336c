/*
 * Checks both entry points of TelteriaUserParser. parseUser reads an account, with its provider
 * list, from a users array. userFromMap reads a map whose providerInfos value is itself a JSON
 * string.
 */
package com.telteria.client.auth.intenal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TelteriaUserParserTest {

    @Test
    public void parseUserReadsTheAccountAndItsProviderEntries() {
        TelteriaUser user = TelteriaUserParser.parseUser("id-token", "{\"users\":[{\"localId\":\"u1\","
                + "\"displayName\":\"Ann\",\"email\":\"ann@example.com\",\"providerId\":\"password\","
                + "\"providerUserInfo\":[{\"providerId\":\"qq\",\"federatedId\":\"q1\",\"displayName\":\"AnnQ\"},"
                + "{\"providerId\":\"weixin\",\"federatedId\":\"w1\"}]}]}");

        assertEquals("u1", user.getUid());
        assertEquals("Ann", user.getDisplayName());
        assertEquals("ann@example.com", user.getEmail());
        assertEquals("password", user.getProviderId());
        // getProviders lists the providerId of each providerUserInfo entry in order, separately
        // from the account's own providerId.
        assertEquals(Arrays.asList("qq", "weixin"), user.getProviders());
        UserInfo first = user.getProviderData().get(0);
        // A provider entry's uid comes from its federatedId, not from the account's localId.
        assertEquals("q1", first.getUid());
        assertEquals("AnnQ", first.getDisplayName());
        // A name that is absent from the JSON reads as null rather than as an empty string.
        assertNull(user.getProviderData().get(1).getDisplayName());
    }

    @Test
    public void parseUserGivesNoUserWithoutAnAccountOrItsProviderList() {
        assertNull(TelteriaUserParser.parseUser("id-token", "{\"users\":[]}"));
        // An account without providerUserInfo yields null, just as an empty users array does.
        assertNull(TelteriaUserParser.parseUser("id-token", "{\"users\":[{\"localId\":\"u1\"}]}"));
    }

    @Test
    public void userFromMapReadsProviderInfosAndSkipsAbsentNames() {
        Map<String, Object> data = new HashMap<>();
        data.put("uid", "u2");
        data.put("providerId", "custom");
        // providerInfos is a JSON string, not a list, so userFromMap has to parse it.
        data.put("providerInfos", "[{\"uid\":\"q2\",\"providerId\":\"qq\"}]");

        TelteriaUser user = TelteriaUserParser.userFromMap("id-token", data);

        assertEquals("u2", user.getUid());
        assertNull(user.getDisplayName());
        assertEquals("custom", user.getProviderId());
        assertEquals(Arrays.asList("qq"), user.getProviders());
        assertEquals("q2", user.getProviderData().get(0).getUid());
    }
}
