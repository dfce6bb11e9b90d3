package com.server.auditor.ssh.client.keymanager;

import com.server.auditor.ssh.client.widget.validation.Validator;

/** Field rules of the key screens. */
final class ValidationRules {

    static final Validator<String> notEmpty = SshKeyGenActivity::isNotEmpty;

    private ValidationRules() {
    }
}
