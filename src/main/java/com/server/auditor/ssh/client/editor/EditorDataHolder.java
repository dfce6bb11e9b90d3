package com.server.auditor.ssh.client.editor;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * DataHolder for the editor fragments.
 */
public class EditorDataHolder {
    /**
     * -1 marks an entry that is not stored yet; editors then skip setting an id on save.
     */
    public long id = -1; // database ID of the edited host or group
    public String alias;
    public String host; // a hostname of connection
    public SshProperties sshProperties;
    public TelnetProperties telnetProperties;
    public GroupDBModel group; // parent group instance. can be null
    public ChainingHost chainHost;
    public String osType;
    /**
     * Starts as an empty list rather than null.
     */
    public List<TagDBModel> tags = new ArrayList<>();
    /**
     * Boxed so that null can stand for an unset value.
     */
    public Boolean backspaceType;
    public LocalProperties localProperties;
}
