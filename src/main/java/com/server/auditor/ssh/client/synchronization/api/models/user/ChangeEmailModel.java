package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.SerializedName;

/** The request body of an email change: the new email, the encrypted password, a 2FA code. */
public class ChangeEmailModel {

    @SerializedName("email")
    private final String email;
    @SerializedName("password")
    private final String password;
    @SerializedName("authy_token")
    private String authyToken;

    public ChangeEmailModel(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setAuthyToken(String authyToken) {
        this.authyToken = authyToken;
    }
}
