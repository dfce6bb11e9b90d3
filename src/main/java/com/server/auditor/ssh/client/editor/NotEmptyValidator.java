/*
 * Validator for the group name field that accepts a string only when it is neither null nor empty.
 */
package com.server.auditor.ssh.client.editor;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class NotEmptyValidator implements Validator<String> {
    final GroupEditorFragment owner;

    NotEmptyValidator(GroupEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean validate(String s) {
        return !TextUtils.isEmpty(s);
    }
}
