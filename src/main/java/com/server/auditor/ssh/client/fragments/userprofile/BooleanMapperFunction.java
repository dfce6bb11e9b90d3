/*
 * Lets Kotlin code call into the profile fragment: invoking it with a Boolean passes that value to
 * checkSyncInProgress and returns the Unit that method gives back.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The connection check's answer: online, the profile is fetched. */
final class BooleanMapperFunction implements Function1<Boolean, Unit> {

    private final UserProfileFragment fragment;

    BooleanMapperFunction(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Unit invoke(Boolean connected) {
        return fragment.checkSyncInProgress(connected);
    }
}
