/*
 * Forwards each click, together with the EditText it was built for, to
 * SecretInputHandler.onFieldClick.
 */
package com.server.auditor.ssh.client.crypto;

import android.view.View;
import android.widget.EditText;

public final class FieldClickListener implements View.OnClickListener {
    private final SecretInputHandler presenter;
    private final EditText inputField;

    public FieldClickListener(SecretInputHandler presenter, EditText inputField) {
        this.presenter = presenter;
        this.inputField = inputField;
    }

    @Override
    public final void onClick(View view) {
        presenter.onFieldClick(inputField, view);
    }
}
