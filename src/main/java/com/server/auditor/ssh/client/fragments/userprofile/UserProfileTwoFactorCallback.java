/*
 * Receives the code entered in the two-factor prompt and hands it to the fragment's presenter
 * through confirmCode. The presenter then shows loading and submits the code.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorController;

class UserProfileTwoFactorCallback implements TwoFactorController.PhoneNumberListener {

    final UserProfileFragment fragment;

    UserProfileTwoFactorCallback(UserProfileFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onValueEntered(String code) {
            fragment.presenter.confirmCode(code);
    }
}
