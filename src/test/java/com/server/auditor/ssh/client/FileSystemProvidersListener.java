package com.server.auditor.ssh.client;

import java.nio.file.spi.FileSystemProvider;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Test setup, named in surefire's configuration: loads the JVM's installed file system
 * providers once, outside Robolectric's sandbox, before the first test.
 * <p>
 * Robolectric's native runtime opens a zip file system to copy its fonts into the temp folder,
 * the first time a machine runs it. That loads every installed provider, sshd-sftp's among them,
 * whose constructor loads MINA's security registrars through the thread's context class loader:
 * inside the sandbox that is the sandbox's loader, and the cast to the provider's own
 * {@code SecurityProviderRegistrar} fails. Loaded here, the list is built by one class loader
 * and kept by the JVM for every later test. MINA's registrars stay off while it loads: that copy of
 * MINA would otherwise add its EdDSA provider to the JVM's security providers, whose keys the
 * sandbox's own copy of MINA cannot cast.
 */
public class FileSystemProvidersListener extends RunListener {

    private static final String SSHD_REGISTRARS = "org.apache.sshd.security.registrars";

    @Override
    public void testRunStarted(Description description) {
        System.setProperty(SSHD_REGISTRARS, "none");
        try {
            FileSystemProvider.installedProviders();
        } finally {
            System.clearProperty(SSHD_REGISTRARS);
        }
    }
}
