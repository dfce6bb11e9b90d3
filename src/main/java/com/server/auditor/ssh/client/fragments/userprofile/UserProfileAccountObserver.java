/*
 * Turns each SyncState emitted for the account into at most one call on the profile view, choosing
 * the view method by the state's runtime class. A null state, a DisabledSyncState or any class not
 * listed causes no view call. The view is read from the view model on every emission, so
 * attachView must have run before the first one. The checks run in order, so a state that is an
 * instance of several listed types is handled by the first match only.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.models.DisabledSyncState;
import com.server.auditor.ssh.client.models.ExpiredAccount;
import com.server.auditor.ssh.client.models.ExpiredState;
import com.server.auditor.ssh.client.models.FreeAccount;
import com.server.auditor.ssh.client.models.GuestAccount;
import com.server.auditor.ssh.client.models.SubscriptionAccount;
import com.server.auditor.ssh.client.models.SubscriptionState;
import com.server.auditor.ssh.client.models.SyncState;

import timber.log.Timber;

final class UserProfileAccountObserver<T> implements Observer<SyncState> {
    /**
     * Holds the view model so the current view can be fetched on each emission rather than
     * captured once.
     */
    final UserProfileViewModel presenter;

    UserProfileAccountObserver(UserProfileViewModel userProfileViewModel) {
        this.presenter = userProfileViewModel;
    }

    @Override
    public final void onChanged(SyncState syncState) {
        if (syncState != null) {
            Timber.d("on observe useraccount is " + syncState);
            if (syncState instanceof GuestAccount) {
                UserProfileViewModel.getView(this.presenter).showGuestState();
                return;
            } else if ((syncState instanceof DisabledSyncState)) {
                return;
            } else {
                if ((syncState instanceof SubscriptionAccount)) {
                    // The view receives days left, hours left and progress in the slots its
                    // contract names dueOn, cancelledOn and subscriptionPeriod, after the
                    // sync-enabled flag.
                    UserProfileViewModel.getView(this.presenter).showSubscriptionInfo(syncState.isSyncEnabled(), ((SubscriptionAccount) syncState).getDaysLeft(), ((SubscriptionAccount) syncState).getHoursLeft(), ((SubscriptionAccount) syncState).getProgress());
                    return;
                } else if ((syncState instanceof ExpiredAccount)) {
                    // ExpiredAccount values go to showTrialInfo with the same argument order as
                    // the subscription branch above.
                    UserProfileViewModel.getView(this.presenter).showTrialInfo(syncState.isSyncEnabled(), ((ExpiredAccount) syncState).getDaysLeft(), ((ExpiredAccount) syncState).getHoursLeft(), ((ExpiredAccount) syncState).getProgress());
                    return;
                } else if ((syncState instanceof ExpiredState)) {
                    UserProfileViewModel.getView(this.presenter).showTrialAccount((ExpiredState) syncState);
                    return;
                } else if ((syncState instanceof SubscriptionState)) {
                    UserProfileViewModel.getView(this.presenter).showTeamAccount((SubscriptionState) syncState);
                    return;
                } else if ((syncState instanceof FreeAccount)) {
                    UserProfileViewModel.getView(this.presenter).showFreeAccount((FreeAccount) syncState);
                    return;
                } else {
                    return;
                }
            }
        }
    }
}
