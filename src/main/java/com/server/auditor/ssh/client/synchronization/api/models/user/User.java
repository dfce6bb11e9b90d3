package com.server.auditor.ssh.client.synchronization.api.models.user;

/**
 * The registration request body: email, the encrypted password twice (password and its
 * confirmation), the analytics session, and the store purchase made before registering (store
 * name, token, plan), the referrer and the app's package.
 */
public class User {
    private final String email;
    private final String password;
    private final String passwordConfirmation;
    private final AmplitudeSession session;
    private final String store;
    private final String purchaseToken;
    private final String subscriptionSku;
    private final String referrer;
    private final String packageName;

    public User(String email, String password, String passwordConfirmation, AmplitudeSession session,
                String store, String purchaseToken, String subscriptionSku, String referrer,
                String packageName) {
        this.email = email;
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;
        this.session = session;
        this.store = store;
        this.purchaseToken = purchaseToken;
        this.subscriptionSku = subscriptionSku;
        this.referrer = referrer;
        this.packageName = packageName;
    }

    public String getEmail() {
        return email;
    }
}
