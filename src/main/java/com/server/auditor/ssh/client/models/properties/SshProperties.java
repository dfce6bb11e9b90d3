/*
 * Holds a host's SSH settings on top of the port and identity kept by ConnectionRemoteProperties.
 * Settings left null are filled by mergeWith from a parent, which loadForGroup reads through
 * SshPropertiesLoader for a group id. Getters for the two flags turn null into false, so callers
 * read the merged result and not the raw field.
 */
package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.utils.properties.SshPropertiesLoader;

/**
 * SSH settings: besides port and identity, the startup snippet, proxy, mosh, environment
 * variables (a JSON map string) and agent forwarding.
 */
public class SshProperties extends ConnectionRemoteProperties {

    private SnippetItem startupSnippet;
    private Proxy proxy;
    private Boolean useMosh;
    private String moshServerCommand;
    private String environmentVariables;
    private Boolean agentForwarding;
    /**
     * Not taken from the parent in mergeWith, so it keeps naming the row these settings came from.
     */
    private Long dbId;
    /**
     * A primitive that starts as false. The copy constructor and mergeWith both leave it out, so a
     * copy always starts with false.
     */
    private boolean needShowTerminal;

    public SshProperties() {
    }

    /**
     * Copies references only: the copy and the original share the same snippet, proxy and identity
     * objects.
     */
    public SshProperties(SshProperties other) {
        super(other);
        startupSnippet = other.startupSnippet;
        proxy = other.proxy;
        useMosh = other.useMosh;
        moshServerCommand = other.moshServerCommand;
        environmentVariables = other.environmentVariables;
        agentForwarding = other.agentForwarding;
        dbId = other.dbId;
    }

    /**
     * Mosh, its server command, environment variables and agent forwarding stay null here, so a
     * later mergeWith can take them from the parent.
     */
    public SshProperties(String colorScheme, Integer fontSize, String charset, Integer port,
                         Identity identity, SnippetItem startupSnippet, Proxy proxy) {
        this.colorScheme = colorScheme;
        this.fontSize = fontSize;
        this.charset = charset;
        this.port = port;
        this.identity = identity;
        this.startupSnippet = startupSnippet;
        this.proxy = proxy;
    }

    @Override
    protected int getDefaultPort() {
        // The standard SSH port, which getPortOrDefaultValue returns when port is null or 0.
        return 22;
    }

    @Override
    protected ConnectionProperties loadForGroup(long groupId) {
        return SshPropertiesLoader.loadForGroup(groupId);
    }

    @Override
    public void mergeWith(ConnectionProperties parent) {
        // The cast needs the parent to be an SshProperties; any other type throws
        // ClassCastException. The super call merges port and identity first, counting a port of 0
        // as unset.
        super.mergeWith(parent);
        SshProperties ssh = (SshProperties) parent;
        // Only null fields are taken from the parent. For example, useMosh set to false stays
        // false even when the group's value is true; only a null useMosh becomes true.
        if (startupSnippet == null) startupSnippet = ssh.startupSnippet;
        if (proxy == null) proxy = ssh.proxy;
        if (useMosh == null) useMosh = ssh.useMosh;
        if (moshServerCommand == null) moshServerCommand = ssh.moshServerCommand;
        if (environmentVariables == null) environmentVariables = ssh.environmentVariables;
        if (agentForwarding == null) agentForwarding = ssh.agentForwarding;
    }

    public SnippetItem getStartupSnippet() {
        return startupSnippet;
    }

    public void setStartupSnippet(SnippetItem startupSnippet) {
        this.startupSnippet = startupSnippet;
    }

    /**
     * Overrides the base method, which always returns null.
     */
    public Proxy getProxy() {
        return proxy;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    /** Unset (left to the group) reads as false. */
    public Boolean isUseMosh() {
        // A null field gives false. The declared type is Boolean, but it never returns null.
        return Boolean.TRUE.equals(useMosh);
    }

    public void setUseMosh(Boolean useMosh) {
        this.useMosh = useMosh;
    }

    public String getMoshServerCommand() {
        return moshServerCommand;
    }

    public void setMoshServerCommand(String moshServerCommand) {
        this.moshServerCommand = moshServerCommand;
    }

    public String getEnvironmentVariables() {
        return environmentVariables;
    }

    public void setEnvironmentVariables(String environmentVariables) {
        this.environmentVariables = environmentVariables;
    }

    /** Unset (left to the group) reads as false. */
    public Boolean isUseAgentForwarding() {
        return Boolean.TRUE.equals(agentForwarding);
    }

    public void setUseAgentForwarding(Boolean agentForwarding) {
        this.agentForwarding = agentForwarding;
    }

    /** The key of the identity, or null. */
    public SshKeyDBModel getSshKey() {
        return identity != null ? identity.getSshKey() : null;
    }

    /** The local id of the config row these settings were read from, or null. */
    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public boolean isNeedShowTerminal() {
        return needShowTerminal;
    }

    public void setNeedShowTerminal(boolean needShowTerminal) {
        this.needShowTerminal = needShowTerminal;
    }
}
