package com.server.auditor.ssh.client.crypto;

import android.view.View;
import android.widget.EditText;

import com.server.auditor.ssh.client.interfaces.InputCallback;

/** A screen that takes secrets: a field's own button, a button that checks the input first, and the accepted input. */
public interface SecretInputHandler {
    void onInputComplete();

    void onFieldClick(EditText field, View view);

    /** Checks the input; callback is told only when it is accepted. */
    void onValidatedFieldClick(EditText field, InputCallback callback, View view);
}
