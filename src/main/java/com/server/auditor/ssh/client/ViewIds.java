package com.server.auditor.ssh.client;

/**
 * The view ids that screens written with Kotlin synthetic view access look up by name.
 */
public final class ViewIds {
    public static final int add_data_to_team_account = R.id.add_data_to_team_account;
    public static final int delete_data_from_device = R.id.delete_data_from_device;
    public static final int dismiss_team_login = R.id.dismiss_team_login;

    private ViewIds() {
    }
}
