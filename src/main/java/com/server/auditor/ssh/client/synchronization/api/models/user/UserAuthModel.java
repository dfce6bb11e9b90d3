package com.server.auditor.ssh.client.synchronization.api.models.user;

/**
 * The login request body: the account's email and its encrypted password, with the device's push
 * token and, for a second try, the two-factor code.
 */
public class UserAuthModel {
    private final String username;
    private final String password;
    private String pushToken;
    private String authyToken;

    public UserAuthModel(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setAuthyToken(String authyToken) {
        this.authyToken = authyToken;
    }
}
