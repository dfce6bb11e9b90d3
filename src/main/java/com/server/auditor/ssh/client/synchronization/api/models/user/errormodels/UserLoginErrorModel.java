package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import com.google.gson.annotations.SerializedName;

/**
 * The error body of a refused login, read with Gson: a message ("detail"), whether the account is
 * blocked for a while, and the two-factor state (a code is required, or the code given was wrong).
 */
public class UserLoginErrorModel {
    @SerializedName("detail")
    private String detail;
    @SerializedName("auth_blocked")
    private boolean authBlocked;
    @SerializedName("otp_required")
    private boolean authyCodeRequired;
    @SerializedName("otp")
    private String authyError;

    public String getDetail() {
        return detail;
    }

    public boolean isAuthBlocked() {
        return authBlocked;
    }

    public boolean isAuthiCodeRequired() {
        return authyCodeRequired;
    }

    /** The code given was refused; getAuthyError says why. */
    public boolean isAuthyCode() {
        return authyError != null;
    }

    public String getAuthyError() {
        return authyError;
    }
}
