package com.server.auditor.ssh.client.widget.validation;

/** A rule that a field's value passes or fails. */
public interface Validator<T> {
    boolean validate(T value);
}
