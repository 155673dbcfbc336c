/*
 * Auth failure carrying either a string error code or an int error code; toString shows only the
 * codes that are set.
 */
package com.telteria.client.auth;

import com.telteria.client.utilities.StringUtils;
import com.telteria.client.utilities.Validation;

public class TelteriaAuthException extends Exception {

    private static final long serialVersionUID = 1L;

    private String errorCode;

    private int errCode = 0;

    public TelteriaAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = Validation.checkNotNull(errorCode);
    }

    public TelteriaAuthException(int errCode, String detailMessage) {
        super(detailMessage);
        this.errCode = errCode;
    }

    @Override
    public String toString() {
        // Example: errorCode "E1" with message "m" gives "errorCode:E1  message:m", with two
        // spaces since the int part is empty; an errCode of 0 is always omitted.
        return (StringUtils.isEmpty(errorCode) ? "" : "errorCode:" + errorCode)
                + " "
                + (errCode == 0 ? "" : "errCode:" + errCode)
                + " "
                + "message:"
                + getMessage();
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getErrCode() {
        return errCode;
    }

}
