/*
 * Passes each SubscriptionManager that an observed value delivers straight to the owning
 * UserProfileFragment, and keeps no state besides that fragment reference.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.billing.SubscriptionManager;

/** The subscription manager once billing is ready. */
final class LoadedDataObserver implements Observer<SubscriptionManager> {

    /**
     * Held strongly, so this observer keeps the fragment reachable for as long as it stays
     * registered.
     */
    private final UserProfileFragment fragment;

    LoadedDataObserver(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(SubscriptionManager subscriptionManager) {
        fragment.onSubscriptionChanged(subscriptionManager);
    }
}
