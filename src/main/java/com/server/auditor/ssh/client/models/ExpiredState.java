package com.server.auditor.ssh.client.models;

/** A member of a team whose subscription the team's owner manages; days left (negative once over). */
public final class ExpiredState extends SyncState {

    private final String teamName;
    private final String ownerEmail;
    private final long daysLeft;

    public ExpiredState(boolean syncEnabled, String teamName, String ownerEmail, long daysLeft) {
        super(syncEnabled);
        this.teamName = teamName;
        this.ownerEmail = ownerEmail;
        this.daysLeft = daysLeft;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public long getDaysLeft() {
        return daysLeft;
    }

    @Override
    public boolean isActive() {
        return daysLeft >= 0;
    }
}
