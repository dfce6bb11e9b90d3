package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import com.google.gson.annotations.SerializedName;

/**
 * The error body sent when the app is older than the server accepts; its text is the message.
 */
public class MinimalVersionErrorModel {
    @SerializedName("detail")
    private String message;

    @Override
    public String toString() {
        return message;
    }
}
