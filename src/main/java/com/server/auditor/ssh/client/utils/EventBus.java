package com.server.auditor.ssh.client.utils;

/**
 * The app's one event bus: every screen posts to and subscribes on this greenrobot instance.
 */
public final class EventBus {

    private EventBus() {
    }

    public static org.greenrobot.eventbus.EventBus getInstance() {
        return org.greenrobot.eventbus.EventBus.getDefault();
    }
}
