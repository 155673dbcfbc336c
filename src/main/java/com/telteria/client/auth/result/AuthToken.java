/*
 * Holds one token string; it is fixed at construction because no setter exists.
 */
package com.telteria.client.auth.result;

public class AuthToken {
    private String token;

    public AuthToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }


}
