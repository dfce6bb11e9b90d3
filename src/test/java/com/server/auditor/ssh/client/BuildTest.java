package com.server.auditor.ssh.client;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build job: aapt's R and resource APK are what Robolectric runs the app with. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void appResourcesComeFromTheAaptApk() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.server.auditor.ssh.client", context.getPackageName());
        assertEquals("SSH client", context.getString(R.string.app_name));
    }
}
