// A stand-in for Firebase's instance id (push), which is not served; written from its callers.
package com.google.firebase.iid;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Stand-in for Firebase's instance id, whose push service is not part of this build: the token
 * is one this stand-in makes at random the first time it is asked, and keeps for the process.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** This app's push token. */
    public synchronized String getToken() {
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        }
        return token;
    }
}
