/*
 * Request body for a password change, holding the new and old passwords, the Base64 salt and HMAC
 * salt, a list of re-encrypted objects and an optional Authy token, each named for JSON by field.
 * The token stays null unless the six-argument constructor or setAuthyToken sets it.
 */
package com.server.auditor.ssh.client.synchronization.api.models.changepassword;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChangePasswordModel {

    @SerializedName("new_password")
    private String mNewPassword;
    @SerializedName("old_password")
    private String mOldPassword;

    @SerializedName("salt")
    private String mBase64Salt;

    @SerializedName("hmac_salt")
    private String mBase64HMacSalt;

    @SerializedName("authy_token")
    private String mAuthyToken;
    /**
     * Objects of any type, serialized together as the "objects" array.
     */
    @SerializedName("objects")
    private List<Object> mListReEncryptionObject;

    public ChangePasswordModel() {
    }

    public ChangePasswordModel(String newPassword, String oldPassword, List<Object> listReEncryptionObject,
                               String base64Salt, String base64HMacSalt) {
        mNewPassword = newPassword;
        mOldPassword = oldPassword;
        mBase64Salt = base64Salt;
        mBase64HMacSalt = base64HMacSalt;
        mListReEncryptionObject = listReEncryptionObject;
    }

    public ChangePasswordModel(String newPassword, String oldPassword, List<Object> listReEncryptionObject,
                               String base64Salt, String base64HMacSalt,String authyToken) {
        // Reuses the five-argument constructor for the shared fields, then adds the token.
        this(newPassword, oldPassword, listReEncryptionObject, base64Salt, base64HMacSalt);
        mAuthyToken = authyToken;
    }

    public void setAuthyToken(String authyToken) {
        mAuthyToken = authyToken;
    }
}
