/*
 * Maps the SSH config's colour scheme, charset, mosh server command and environment variables to
 * snake-case JSON keys through Gson, and all four are marked encrypted. Only id stays plain, so
 * getId can name the row whose decryption fails.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

/** An SSH config's text as it travels to the account, encrypted. */
public class SshConfigWithoutForeign implements CryptoErrorInterface {

    @SerializedName("id")
    public long id;

    @Encrypted
    @SerializedName("color_scheme")
    public String colorScheme;

    @Encrypted
    @SerializedName("charset")
    public String charset;

    @Encrypted
    @SerializedName("mosh_server_command")
    public String moshServerCommand;

    /**
     * The Java name environmentVariables travels as environment_variables.
     */
    @Encrypted
    @SerializedName("environment_variables")
    public String environmentVariables;

    @Override
    public int getId() {
        return (int) id;
    }
}
