package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.E;
import androidx.lifecycle.s;

import com.server.auditor.ssh.client.features.hosts.editor.model.SuggestionItem;
import com.server.auditor.ssh.client.models.Host;

public class HostViewModel extends E {
    private s<Host> host = new s<>();
    private s<Boolean> loading = new s<>();
    private s<SuggestionItem> selectedItem = new s<>();

    /**
     * Loading starts as false; host and selected item start unset.
     */
    public HostViewModel() {
        this.loading.b(false);
    }

    public void setSelectedItem(SuggestionItem item) {
        this.selectedItem.b(item);
    }

    public void setHost(Host value) {
        this.host.b(value);
    }

    public void setLoading(boolean loading) {
        this.loading.b(Boolean.valueOf(loading));
    }

    public void clearHost() {
        this.host.b((Host) null);
    }

    public void clearSelectedItem() {
        this.selectedItem.b((SuggestionItem) null);
    }

    public void clearLoading() {
        this.loading.b(false);
    }

    /**
     * getHost and getSelectedItem can yield null, since clearHost and clearSelectedItem store
     * null. clearLoading stores false, not null.
     */
    public Host getHost() {
        return (Host) this.host.a();
    }

    public SuggestionItem getSelectedItem() {
        return (SuggestionItem) this.selectedItem.a();
    }

    public Boolean isLoading() {
        return (Boolean) this.loading.a();
    }
}
