// A stand-in for Firebase's instance id (push), which is not served; written from its callers.
package com.google.firebase.iid;

/** This app's instance id and push token. */
public interface InstanceIdResult {
    String getId();

    String getToken();
}
