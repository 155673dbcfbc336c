package com.telteria.client.auth;

/**
 * Telteria 授权url
 *
 */
public class AuthUrls {
    /**
     * Every template below takes the app id for %s through String.format. The system property
     * telteria.authUrl, read when this class loads, points them at another server.
     */
    static public final String BASE_URL = System.getProperty("telteria.authUrl", "https://auth.telteria.com");

    static public final String VERIFY_PASSWORD_URL = BASE_URL + "/v2/%s/auth/verifyPassword";

    static public final String CREDENTIAL_URL = BASE_URL + "/v2/%s/auth/credential";

    static public final String VERIFY_CUSTOM_TOKEN_URL = BASE_URL + "/v2/%s/auth/verifyCustomToken";

    static public final String GET_ACCOUNT_INFO_URL = BASE_URL + "/v2/%s/auth/getAccountInfo";
}
