/*
 * Validator that checks integer text against the inclusive minValue and maxValue of the owner's
 * preference dialog. For example, with a range of 1 to 100, "100" passes and "101" fails.
 * Non-integer text throws NumberFormatException.
 */
package com.server.auditor.ssh.client.settings;

import com.server.auditor.ssh.client.widget.validation.Validator;

class RangeStringValidator implements Validator<String> {
    final SaveClickListener owner;

    RangeStringValidator(SaveClickListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean validate(String param) {
        int intParam = Integer.valueOf(param);
        return intParam >= owner.preferenceDialog.minValue & intParam <= owner.preferenceDialog.maxValue;
    }
}
