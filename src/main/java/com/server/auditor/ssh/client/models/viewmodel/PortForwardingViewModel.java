package com.server.auditor.ssh.client.models.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.database.models.RuleDBModel;

/**
 * The port forwarding editor's form: the values entered so far, kept across configuration
 * changes. The state carries the rule type and changes with it, so the editor can redraw the
 * fields that type shows.
 */
public class PortForwardingViewModel extends ViewModel {

    private static final String LOCAL_RULE_TYPE = "Local Rule";

    private final MutableLiveData<String> state = new MutableLiveData<>();

    private RuleDBModel rule;
    private String type = LOCAL_RULE_TYPE;
    private Long hostId;
    private Integer localPort;
    private Integer remotePort;
    private String host;
    private String boundAddress;
    private String label;

    public LiveData<String> getState() {
        return state;
    }

    /**
     * Fills the form from a saved rule. The same rule set again (the editor made anew after a
     * configuration change) keeps the values entered since.
     */
    public void setRule(RuleDBModel rule) {
        if (this.rule != null && this.rule.getIdInDatabase() == rule.getIdInDatabase()) {
            return;
        }
        this.rule = rule;
        hostId = rule.getHostId();
        localPort = rule.getLocalPort();
        remotePort = rule.getRemotePort();
        host = rule.getHost();
        boundAddress = rule.getBoundAddress();
        label = rule.getLabel();
        setType(rule.getType() != null ? rule.getType() : LOCAL_RULE_TYPE);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
        state.setValue(type);
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    public Integer getLocalPort() {
        return localPort;
    }

    public void setLocalPort(Integer localPort) {
        this.localPort = localPort;
    }

    public Integer getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    /** The local port as the field shows it: empty while none is set. */
    public String getLocalPortText() {
        return localPort == null ? "" : String.valueOf(localPort);
    }

    /** The remote port as the field shows it: empty while none is set. */
    public String getRemotePortText() {
        return remotePort == null ? "" : String.valueOf(remotePort);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getBoundAddress() {
        return boundAddress;
    }

    public void setBoundAddress(String boundAddress) {
        this.boundAddress = boundAddress;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** A new rule with the form's values; a port not set is 0. */
    public RuleDBModel buildRule() {
        RuleDBModel newRule = new RuleDBModel();
        newRule.setType(type);
        if (hostId != null) {
            newRule.setHostId(hostId);
        }
        newRule.setLocalPort(localPort == null ? 0 : localPort);
        newRule.setHost(host);
        newRule.setRemotePort(remotePort == null ? 0 : remotePort);
        newRule.setBoundAddress(boundAddress);
        newRule.setLabel(label);
        return newRule;
    }
}
