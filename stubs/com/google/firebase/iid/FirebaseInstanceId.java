// A stand-in for Firebase's instance id (push), which is not served; written from its callers.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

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

    /** The instance id and token, as a task that has completed. */
    public Task<InstanceIdResult> getInstanceId() {
        String token = getToken();
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return token.substring(0, 11);
            }

            @Override
            public String getToken() {
                return token;
            }
        });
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
