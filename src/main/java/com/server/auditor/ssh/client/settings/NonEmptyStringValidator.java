/*
 * Validator that accepts any non-empty string, including whitespace such as " "; a null argument
 * throws NullPointerException.
 */
package com.server.auditor.ssh.client.settings;

import com.server.auditor.ssh.client.widget.validation.Validator;

class NonEmptyStringValidator implements Validator<String> {
    final SaveClickListener owner;

    NonEmptyStringValidator(SaveClickListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean validate(String param) {
        return !param.isEmpty();
    }
}
