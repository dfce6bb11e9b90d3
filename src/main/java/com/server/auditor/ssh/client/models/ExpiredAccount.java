package com.server.auditor.ssh.client.models;

/** A personal trial: days and hours until it ends (negative once over), and the share used (0-100). */
public final class ExpiredAccount extends TimedAccountState {

    public ExpiredAccount(boolean syncEnabled, long daysLeft, long hoursLeft, int progress) {
        super(syncEnabled, daysLeft, hoursLeft, progress);
    }
}
