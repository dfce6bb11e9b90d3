/*
 * Holds one row of SSH settings as nullable fields, each written to and read from a column of the
 * same meaning. The identity, startup snippet and proxy are kept only as ids. convertToSshConfig
 * turns the row back into an SshProperties. To do so it looks each id up through the app's
 * database adapters, and for a found proxy it also looks up that proxy's own identity. Reading the
 * settings therefore costs up to four lookups: identity, snippet, proxy and proxy identity.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;

/**
 * The SSH settings of a host or a group. Unset values stay null so the group's show through.
 */
public class SshRemoteConfigDBModel extends SyncableModel {

    private Integer port;
    private String colorScheme;
    private Integer fontSize;
    private String charset;
    private Long identityId;
    private Long startupSnippetId;
    private Long proxyId;
    private Boolean useMosh;
    private String moshServerCommand;
    private String environmentVariables;
    private Boolean agentForwarding;

    /**
     * The plain settings are copied from properties. The linked rows come in as separate ids
     * because this row stores ids, not the objects.
     */
    public SshRemoteConfigDBModel(SshProperties properties, Long identityId, Long startupSnippetId,
                                  Long proxyId) {
        port = properties.getPort();
        colorScheme = properties.getColorScheme();
        fontSize = properties.getFontSize();
        charset = properties.getCharset();
        useMosh = properties.isUseMosh();
        moshServerCommand = properties.getMoshServerCommand();
        environmentVariables = properties.getEnvironmentVariables();
        agentForwarding = properties.isUseAgentForwarding();
        this.identityId = identityId;
        this.startupSnippetId = startupSnippetId;
        this.proxyId = proxyId;
    }

    /**
     * Each optional column goes through the null-keeping helpers, so a NULL port or font size
     * stays null instead of becoming 0.
     */
    public SshRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        port = getInt(cursor, "port");
        colorScheme = getString(cursor, "color_scheme");
        fontSize = getInt(cursor, "font_size");
        charset = getString(cursor, "charset");
        identityId = getLong(cursor, "identity_id");
        startupSnippetId = getLong(cursor, "startup_snippet_id");
        proxyId = getLong(cursor, "proxy_id");
        useMosh = getBoolean(cursor, "use_mosh");
        moshServerCommand = getString(cursor, "mosh_server_command");
        environmentVariables = getString(cursor, "environment_variables");
        agentForwarding = getBoolean(cursor, "agent_forwarding");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // A null field goes into the values as null, so the column is written as SQL NULL and the
        // unset state survives a save and reload.
        values.put("port", port);
        values.put("color_scheme", colorScheme);
        values.put("font_size", fontSize);
        values.put("charset", charset);
        values.put("identity_id", identityId);
        values.put("startup_snippet_id", startupSnippetId);
        values.put("proxy_id", proxyId);
        // The Boolean flags are read back through getBoolean, where any non-zero value is true.
        values.put("use_mosh", useMosh);
        values.put("mosh_server_command", moshServerCommand);
        values.put("environment_variables", environmentVariables);
        values.put("agent_forwarding", agentForwarding);
        return values;
    }

    /** The settings with their identity (and key), startup snippet and proxy rows read in. */
    public SshProperties convertToSshConfig() {
        // The adapters come from the app singleton, so this method only works once the app
        // instance exists.
        App app = App.getInstance();
        SshProperties properties = new SshProperties();
        properties.setPort(port);
        properties.setColorScheme(colorScheme);
        properties.setFontSize(fontSize);
        properties.setCharset(charset);
        properties.setUseMosh(useMosh);
        properties.setMoshServerCommand(moshServerCommand);
        properties.setEnvironmentVariables(environmentVariables);
        properties.setUseAgentForwarding(agentForwarding);
        // Ties the properties to this row's local id, which is -1 if the row was never saved or
        // loaded.
        properties.setDbId(idInDatabase);
        // With a null id or a lookup that gives null, the identity is left unset on the
        // properties.
        IdentityDBModel identity = identityId == null ? null
                : app.getIdentityDBAdapter().getItemByLocalId(identityId);
        if (identity != null) {
            properties.setIdentity(identity.convertToIdentity());
        }
        SnippetDBModel snippet = startupSnippetId == null ? null
                : app.getSnippetDBAdapter().getItemByLocalId(startupSnippetId);
        if (snippet != null) {
            properties.setStartupSnippet(new SnippetItem(snippet));
        }
        // The proxy is rebuilt from its stored type, host and port. Its identity is looked up
        // separately and passed as null when there is no id or no row.
        ProxyDBModel proxy = proxyId == null ? null : app.getProxyDBAdapter().getItemByLocalId(proxyId);
        if (proxy != null) {
            IdentityDBModel proxyIdentity = proxy.getIdentityId() == null ? null
                    : app.getIdentityDBAdapter().getItemByLocalId(proxy.getIdentityId());
            properties.setProxy(new Proxy(proxy.getType(), proxy.getHost(), proxy.getPort(),
                    proxyIdentity != null ? proxyIdentity.convertToIdentity() : null));
        }
        return properties;
    }

    public Long getIdentityId() {
        return identityId;
    }

    public Long getProxyId() {
        return proxyId;
    }
}
