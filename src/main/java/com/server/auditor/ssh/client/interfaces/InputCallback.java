package com.server.auditor.ssh.client.interfaces;

/** Told when a secret input was accepted. */
public interface InputCallback {
    void onComplete();
}
