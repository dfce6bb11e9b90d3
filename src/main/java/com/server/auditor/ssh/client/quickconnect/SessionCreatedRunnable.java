/*
 * When run, delivers a session-created event's connection to the fragment's listener; the fragment
 * posts it to the UI thread.
 */
package com.server.auditor.ssh.client.quickconnect;

import com.server.auditor.ssh.client.events.session.SessionCreatedEvent;

class SessionCreatedRunnable implements Runnable {

    final QuickConnectFragment mFragment;
    final SessionCreatedEvent event;

    SessionCreatedRunnable(QuickConnectFragment fragment, SessionCreatedEvent event) {
        mFragment = fragment;
        this.event = event;
    }

    @Override
    public void run() {
        // With no listener set, the event is dropped.
        if (mFragment.listener != null) {
            mFragment.listener.onSessionStarted(event.connection);
        }
    }
}
