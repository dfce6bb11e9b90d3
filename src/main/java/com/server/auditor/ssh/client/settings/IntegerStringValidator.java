/*
 * Validator that accepts a string only if Integer.valueOf parses it, so "12" and "-3" pass while
 * "", "1.5" and values beyond int range fail.
 */
package com.server.auditor.ssh.client.settings;

import com.server.auditor.ssh.client.widget.validation.Validator;

class IntegerStringValidator implements Validator<String> {
    final SaveClickListener owner;

    IntegerStringValidator(SaveClickListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean validate(String param) {
        try {
            Integer.valueOf(param);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }
}
