/*
 * View model holding a Host, a selected SuggestionItem and a loading flag, each in its own
 * MutableLiveData that survives configuration changes. Setters and clear methods write the current
 * values, and getters read them.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.fragments.hosts.suggestions.items.SuggestionItem;
import com.server.auditor.ssh.client.models.Host;

public class HostViewModel extends ViewModel {
    private MutableLiveData<Host> host = new MutableLiveData<>();
    /**
     * Starts as false in the constructor and is only ever set to a boxed boolean, so isLoading
     * never returns null.
     */
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private MutableLiveData<SuggestionItem> selectedItem = new MutableLiveData<>();

    public HostViewModel() {
        this.loading.setValue(false);
    }

    /**
     * LiveData.setValue must run on the main thread; calling these setters from a background
     * thread throws.
     */
    public void setSelectedItem(SuggestionItem item) {
        this.selectedItem.setValue(item);
    }

    public void setHost(Host value) {
        this.host.setValue(value);
    }

    public void setLoading(boolean loading) {
        this.loading.setValue(Boolean.valueOf(loading));
    }

    public void clearHost() {
        this.host.setValue((Host) null);
    }

    public void clearSelectedItem() {
        this.selectedItem.setValue((SuggestionItem) null);
    }

    public void clearLoading() {
        this.loading.setValue(false);
    }

    /**
     * Returns null until setHost is called, and again after clearHost.
     */
    public Host getHost() {
        return (Host) this.host.getValue();
    }

    public SuggestionItem getSelectedItem() {
        return (SuggestionItem) this.selectedItem.getValue();
    }

    public Boolean isLoading() {
        return (Boolean) this.loading.getValue();
    }
}
