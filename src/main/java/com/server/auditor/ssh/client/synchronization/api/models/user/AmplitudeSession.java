package com.server.auditor.ssh.client.synchronization.api.models.user;

/**
 * The analytics user and session a registration came from, sent with it.
 */
public class AmplitudeSession {
    private final Long userId;
    private final String sessionId;
    private final String deviceId;

    public AmplitudeSession(Long userId, String sessionId, String deviceId) {
        this.userId = userId;
        this.sessionId = sessionId;
        this.deviceId = deviceId;
    }
}
