package com.server.auditor.ssh.client.models;

/** The owner of a team subscription: team name, days and hours left, share of the period used. */
public final class SubscriptionState extends TimedAccountState {

    private final String teamName;

    public SubscriptionState(boolean syncEnabled, String teamName, long daysLeft, long hoursLeft, int progress) {
        super(syncEnabled, daysLeft, hoursLeft, progress);
        this.teamName = teamName;
    }

    public String getTeamName() {
        return teamName;
    }
}
