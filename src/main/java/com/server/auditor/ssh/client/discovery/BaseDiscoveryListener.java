/*
 * Empty abstract base for NsdManager discovery listeners; subclasses implement every callback.
 */
package com.server.auditor.ssh.client.discovery;

import android.annotation.TargetApi;
import android.net.nsd.NsdManager;

@TargetApi(16)
public abstract class BaseDiscoveryListener implements NsdManager.DiscoveryListener {
}
