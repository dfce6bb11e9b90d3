/*
 * Forwards each click to SecretInputHandler.onValidatedFieldClick, along with the EditText and
 * InputCallback given at construction, so the handler receives both the field and the callback to
 * use for it.
 */
package com.server.auditor.ssh.client.crypto;

import android.view.View;
import android.widget.EditText;

import com.server.auditor.ssh.client.interfaces.InputCallback;

public final class ValidatedFieldClickListener implements View.OnClickListener {

    private final SecretInputHandler presenter;
    private final EditText inputField;
    private final InputCallback callback;

    public ValidatedFieldClickListener(SecretInputHandler presenter, EditText inputField, InputCallback callback) {
        this.presenter = presenter;
        this.inputField = inputField;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        presenter.onValidatedFieldClick(inputField, callback, view);
    }
}
