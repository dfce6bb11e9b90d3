package com.server.auditor.ssh.client.synchronization.api.models;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.utils.ClientUtils;

/** This device as the account server sees it. */
public class MobileDeviceHelper {

    /** The app's version name, sent with every request to the account server. */
    public String getAppVersion() {
        return ClientUtils.getAppVersionName(TermiusApplication.getTermiusAppContext());
    }
}
