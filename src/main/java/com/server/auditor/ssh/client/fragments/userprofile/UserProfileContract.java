/*
 * Defines both sides of the profile screen. View lists what the presenter may ask the screen to
 * show, and the outer methods are what the screen calls on the presenter. attachView must come
 * before the other outer methods, since their implementation uses the view directly.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;

import com.server.auditor.ssh.client.models.ExpiredState;
import com.server.auditor.ssh.client.models.FreeAccount;
import com.server.auditor.ssh.client.models.SubscriptionState;

public interface UserProfileContract {
    interface View {
        void showLoading();

        void showRestoreDialog();

        void logout();

        void showEmailChangeDialog();

        /**
         * The presenter uses this as the lifecycle owner when it observes and removes observers on
         * account LiveData.
         */
        LifecycleOwner getLifecycleOwner();

        void showGuestState();

        /**
         * The presenter fills these with the sync-enabled flag, days left, hours left and
         * progress, in that order.
         */
        void showSubscriptionInfo(boolean cacheValid, long dueOn, long cancelledOn, int subscriptionPeriod);

        void showTrialInfo(boolean cacheValid, long expiredOn, long cancelledOn, int subscriptionPeriod);

        void showTrialAccount(ExpiredState account);

        void showTeamAccount(SubscriptionState account);

        void showEmailForm();

        void showFreeAccount(FreeAccount account);

        void showError(String string);

        void showMessage(String loadingPleaseWait);

        void showValidationErrors(String newEmail, String emailErrorMessage, String passwordErrorMessage);

        void hideProgress();
    }

    void attachView(View view);

    void changeEmail(String newEmail, String password);

    void confirmCode(String code);

    void cancelPendingRequests();

    void onResume();

    void onStart();

    /**
     * The implementation routes on the bundle_action string stored in the bundle.
     */
    void onServiceCallback(int resultCode, Bundle data);
}
