/*
 * A stateless validator that hands every check to UserProfileFragment's email-format test and is
 * shared as a single instance.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import com.server.auditor.ssh.client.widget.validation.Validator;

/** The change dialog's email field: a non-empty, well-formed email. */
final class NonEmptyStringPredicate implements Validator<String> {

    static final NonEmptyStringPredicate INSTANCE = new NonEmptyStringPredicate();

    /**
     * Private, so the shared INSTANCE is the only one; it holds no state.
     */
    private NonEmptyStringPredicate() {
    }

    @Override
    public boolean validate(String value) {
        return UserProfileFragment.isEmailFormatValid(value);
    }
}
