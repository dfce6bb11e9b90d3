package com.server.auditor.ssh.client.synchronization.api.models;

/**
 * The account's API token as the server gave it at login, with the account's email.
 */
public class ApiKey {
    private final String username;
    private final String key;

    public ApiKey(String username, String key) {
        this.username = username;
        this.key = key;
    }

    public String getUsername() {
        return username;
    }

    public String getKey() {
        return key;
    }
}
