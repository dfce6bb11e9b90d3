/*
 * A LiveData observer that hands each new Boolean, as delivered, to the profile fragment's
 * onPurchaseStateChanged, without filtering it or checking for null.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import androidx.lifecycle.Observer;

/** Whether a purchase has completed. */
final class BooleanStatusObserver implements Observer<Boolean> {

    private final UserProfileFragment fragment;

    BooleanStatusObserver(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean purchased) {
        fragment.onPurchaseStateChanged(purchased);
    }
}
