/*
 * Result type through which an authentication call hands back a TelteriaUser.
 */
package com.telteria.client.auth.result;

import com.telteria.client.auth.intenal.TelteriaUser;

public interface AuthResult {
    TelteriaUser getTelteriaUser();

}
