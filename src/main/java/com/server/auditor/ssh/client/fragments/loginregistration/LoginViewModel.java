package com.server.auditor.ssh.client.fragments.loginregistration;

import androidx.lifecycle.ViewModel;

/**
 * The login typed on the sign-in screens, shared by the activity's fragments. The login is the
 * account's email, so getEmail and getLogin give the same value.
 */
public class LoginViewModel extends ViewModel {
    private String login;

    public void setLogin(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    public String getEmail() {
        return login;
    }
}
