/*
 * Presenter for the profile screen, kept in a ViewModel so it survives configuration changes. It
 * owns a PremiumStatusLoader for account state and a ChangeEmailPresenter for email changes and
 * code confirmation. Their results come back through the listener interfaces it implements, and
 * each becomes one call on the attached view. attachView must run before onStart, onResume or any
 * callback, because each of them uses the view without a null check. The account repository is
 * released when the ViewModel is cleared.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.account.AccountRepository;
import com.server.auditor.ssh.client.app.account.AuthRepository;
import com.server.auditor.ssh.client.app.account.ChangeEmailPresenter;
import com.server.auditor.ssh.client.app.account.PremiumStatusLoader;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.models.SyncState;

public final class UserProfileViewModel extends ViewModel implements UserProfileContract, AccountRepository.AccountListener, AuthRepository.AuthListener {

    private final AuthRepository authInteractor;
    private final AccountRepository accountInteractor;
    private LiveData<SyncState> accountLiveData;
    private UserProfileContract.View view;

    public UserProfileViewModel() {
        // Both repositories receive this object as their listener, and storage is fetched from the
        // TermiusStorage singleton for each one.
        TermiusStorage store = TermiusStorage.getInstance();
        AppPreferences appPreferences = store.getPreferences();
        store = TermiusStorage.getInstance();
        KeyValueStorage keyValueStorage = store.getKeyValueStorage();
        accountInteractor = new PremiumStatusLoader(appPreferences, keyValueStorage, this);
        store = TermiusStorage.getInstance();
        keyValueStorage = store.getKeyValueStorage();
        authInteractor = new ChangeEmailPresenter(keyValueStorage, this);
    }

    /**
     * Clears observers from the previously observed LiveData before observing a fresh one from
     * getSyncState. Because of this, running on both onStart and onResume does not leave observers
     * stacked on the old LiveData. removeObservers works by lifecycle owner, so every observer
     * that owner had on the old LiveData is removed.
     */
    private void observeAccount() {
        LiveData<SyncState> userAccountLiveData = accountLiveData;
        if (userAccountLiveData != null) {
            userAccountLiveData.removeObservers(view.getLifecycleOwner());
        }
        LiveData accountLiveData = accountInteractor.getSyncState();
        // Each call registers a new UserProfileAccountObserver, which pushes the state into the
        // view once the owner is at least started.
        accountLiveData.observe(view.getLifecycleOwner(), new UserProfileAccountObserver(UserProfileViewModel.this));
        UserProfileViewModel.this.accountLiveData = accountLiveData;
    }

    @Override
    public void onAccountUpdated() {
        view.showEmailForm();
    }

    @Override
    public void attachView(UserProfileContract.View view) {
        UserProfileViewModel.this.view = view;
    }

    @Override
    public void confirmCode(String code) {
        // Loading is shown before the code is submitted, so the view is busy while the request is
        // pending.
        view.showLoading();
        authInteractor.submitAuthyCode(code);
    }

    @Override
    public void changeEmail(String newEmail, String password) {
        view.showMessage("Loading\u2026 Please wait.");
        authInteractor.changeEmail(newEmail, password);
    }

    @Override
    public void onValidationFailed(String email, String emailErrorMessage, String passwordErrorMessage) {
        view.showValidationErrors(email, emailErrorMessage, passwordErrorMessage);
    }

    @Override
    public void onSyncStarted() {
        view.showRestoreDialog();
    }

    @Override
    public void onEmailUpdated(String email) {
        // Reuses showValidationErrors to pass the updated email, with both error messages empty.
        view.showValidationErrors(email, "", "");
    }

    @Override
    public void onStart() {
        observeAccount();
    }

    @Override
    public void onErrorMessage(String string) {
        view.showError(string);
    }

    @Override
    public void onResume() {
        observeAccount();
    }

    @Override
    public void onSyncCompleted() {
        view.hideProgress();
    }

    @Override
    public void cancelPendingRequests() {
        // Only the auth interactor is cancelled. The account repository is left running until
        // onCleared.
        authInteractor.cancelPendingRequests();

    }

    /**
     * Static accessor that UserProfileAccountObserver uses to reach the view. It returns null
     * until attachView has run.
     */
    public static final UserProfileContract.View getView(UserProfileViewModel viewModel) {
        return viewModel.view;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Releases the account repository when the ViewModel is cleared.
        UserProfileViewModel.this.accountInteractor.release();
    }


    @Override
    public void onServiceCallback(int resultCode, Bundle bundle) {
        // A missing action reads as an empty string, matches neither branch and does nothing.
        // Logout ignores resultCode. For an email change, code 200 opens the dialog before
        // processResult runs. Any other code, for example 400, skips the dialog but still reaches
        // processResult.
        String action = bundle.getString("bundle_action", "");
        if ("action_logout".equals(action)) {
            view.logout();
        } else if ("action_change_email".equals(action)) {
            if (resultCode == 200) {
                view.showEmailChangeDialog();
            }
            authInteractor.processResult(resultCode, bundle);
        }
    }

}
