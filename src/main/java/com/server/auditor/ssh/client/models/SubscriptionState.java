package com.server.auditor.ssh.client.models;

/** The owner of a team subscription: team name, days and hours left, share of the period used. */
public final class SubscriptionState extends SyncState {

    private final String teamName;
    private final long daysLeft;
    private final long hoursLeft;
    private final int progress;

    public SubscriptionState(boolean syncEnabled, String teamName, long daysLeft, long hoursLeft, int progress) {
        super(syncEnabled);
        this.teamName = teamName;
        this.daysLeft = daysLeft;
        this.hoursLeft = hoursLeft;
        this.progress = progress;
    }

    public String getTeamName() {
        return teamName;
    }

    public long getDaysLeft() {
        return daysLeft;
    }

    public long getHoursLeft() {
        return hoursLeft;
    }

    public int getProgress() {
        return progress;
    }
}
