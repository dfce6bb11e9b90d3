package com.server.auditor.ssh.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** URI build/validate, client helpers and date formats. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void connectionUrisCarryTheLoginAndDefaultPorts() {
        URI ssh = ConnectionUri.sshUri("DOM\\user@corp", "example.com", null);
        assertEquals("ssh", ssh.getScheme());
        assertEquals("DOM\\user@corp", ssh.getUserInfo());
        assertEquals(22, ssh.getPort());
        assertEquals(23, ConnectionUri.telnetUri("example.com", "a b", 0).getPort());
        assertEquals("a b", ConnectionUri.telnetUri("example.com", "a b", 0).getUserInfo());
        assertEquals(2222, ConnectionUri.moshUri("example.com", null, 2222).getPort());
        assertNull(ConnectionUri.moshUri("example.com", null, 2222).getUserInfo());
    }

    @Test
    public void invalidHostsGiveNoUri() {
        assertNull(ConnectionUri.sshUri("root", "", 22));
        assertNull(ConnectionUri.sshUri("root", "bad host", 22));
        assertFalse(ConnectionUri.isValidHost("under_score"));
        assertTrue(ConnectionUri.isValidHost("10.0.0.1"));
        assertTrue(ConnectionUri.isValidConnectionUri(ConnectionUri.sshUri("me", "host.lan", 22)));
    }

    @Test
    public void hostAddressesLeaveOutTheDefaultPortOnly() {
        assertEquals("u@h", ClientUtils.formatHostAddress("h", "u", 22));
        assertEquals("u@h:2222", ClientUtils.formatHostAddress("h", "u", 2222));
        assertEquals("h:2222", ClientUtils.formatHostAddress("h", "", 2222));
        assertEquals("h", ClientUtils.formatHostAddress("h", null, null));
        assertEquals("u@h", ClientUtils.formatUriAddress(URI.create("ssh://u@h")));
        assertEquals("\u2022\u2022\u2022", ClientUtils.maskText("abc"));
    }

    @Test
    public void syncDatesRoundTripInUtc() {
        assertEquals("2020-05-01 10:20:30", DateTimeUtils.formatIsoDateString("2020-05-01T10:20:30.123Z"));
        assertNull(DateTimeUtils.formatIsoDateString("yesterday"));
        assertEquals(1588328430000L, DateTimeUtils.parseSyncDateMillis("2020-05-01T10:20:30"));
        assertEquals(1588328430000L, DateTimeUtils.parseSyncDate("2020-05-01 10:20:30").getTime());
        assertEquals(0, DateTimeUtils.parseSyncDateMillis("not a date"));
        assertEquals(0, DateTimeUtils.parseSyncDateMillis(null));
        assertEquals(2, DateTimeUtils.toDays(172_800_000L));
    }

    @Test
    public void todayGetsTheTodayLabel() {
        assertEquals("Today", DateTimeUtils.relativeDayLabel(System.currentTimeMillis()).toString());
        long threeDaysAgo = System.currentTimeMillis() - 3 * 86_400_000L;
        assertEquals("3 days ago", DateTimeUtils.relativeDayLabel(threeDaysAgo).toString());
    }
}
