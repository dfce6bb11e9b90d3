package com.server.auditor.ssh.client.utils.binaries;

import android.os.Build;

/**
 * The device's processor family, as the folder name that the bundled binaries use for it.
 */
public final class DeviceInfo {

    private static final DeviceInfo INSTANCE = new DeviceInfo();

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    /** The folder of the device's first supported ABI, as "/name/". */
    public String getArchDirectory() {
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "armeabi-v7a";
        return "/" + abi + "/";
    }
}
