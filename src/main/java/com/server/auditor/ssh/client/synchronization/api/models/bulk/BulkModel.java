/*
 * Keeps one list per kind of synced row, and each starts empty until a sync fills it. The lists
 * are typed as Object, so any row model can go in.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import java.util.ArrayList;
import java.util.List;

/** The rows a sync would send, by kind. */
public class BulkModel {
    /**
     * The fields are final, so callers add to and read these lists but cannot swap them for other
     * lists.
     */
    public final List<Object> groups = new ArrayList<>();
    public final List<Object> hosts = new ArrayList<>();
    public final List<Object> knownHosts = new ArrayList<>();
    public final List<Object> mPortKnockingBulks = new ArrayList<>();
    public final List<Object> mSnippetBulks = new ArrayList<>();
    public final List<Object> pfRules = new ArrayList<>();
    public final List<Object> proxies = new ArrayList<>();
    public final List<Object> sshConfigs = new ArrayList<>();
    public final List<Object> sshIdentities = new ArrayList<>();
    public final List<Object> sshKeys = new ArrayList<>();
    public final List<Object> tags = new ArrayList<>();
    public final List<Object> telnetConfigs = new ArrayList<>();
}
