/*
 * Turns a server result code and its bundle into listener calls for an email change. invoke reads
 * the listener, and the email from the presenter's model. On success it stores that email under
 * api_username. It ends with onSyncCompleted in every case except 487, where the listener is only
 * asked for a two-factor code and the request stays open. message() builds the text shown for any
 * other code.
 */
package com.server.auditor.ssh.client.app.account;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.nio.charset.StandardCharsets;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * ChangeEmailPresenter.processResult's block, the server's reply to an email change: 200 stores
 * and shows the new email, 487 asks for the two-factor code, anything else shows the reply's
 * message ("detail" of the error body, else the result message, else the connection error).
 */
final class ProcessResultContinuation implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    private final ChangeEmailPresenter presenter;
    private final Bundle data;
    private final int resultCode;

    ProcessResultContinuation(ChangeEmailPresenter presenter, Bundle data, int resultCode,
                              Continuation<? super Unit> completion) {
        this.presenter = presenter;
        this.data = data;
        this.resultCode = resultCode;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        AuthRepository.AuthListener callback = ChangeEmailPresenter.getCallback(presenter);
        // The email comes from the model that was sent with the request, not from the reply
        // bundle.
        String email = ChangeEmailPresenter.getModel(presenter).getEmail();
        if (resultCode == 200) {
            ChangeEmailPresenter.getKeyValueStorage(presenter).putBytes("api_username", email.getBytes(StandardCharsets.UTF_8));
            callback.onEmailUpdated(email);
        } else if (resultCode == 487) {
            // Returning here skips onSyncCompleted, so the progress stays up while the user enters
            // the code.
            callback.onSyncStarted();
            return Unit.INSTANCE;
        } else {
            callback.onErrorMessage(message());
        }
        callback.onSyncCompleted();
        return Unit.INSTANCE;
    }

    private String message() {
        String body = data.getString("bundle_error_body");
        // A body such as {"detail":"Email taken"} yields "Email taken". A body that is not a JSON
        // object, or that has no detail, falls through to bundle_result_message.
        if (!TextUtils.isEmpty(body)) {
            try {
                JsonObject error = ChangeEmailPresenter.getSerializer(presenter).fromJson(body, JsonObject.class);
                if (error != null && error.has("detail")) {
                    return error.get("detail").getAsString();
                }
            } catch (JsonParseException | IllegalStateException e) {
                // not a JSON object: fall back to the result message
            }
        }
        String message = data.getString("bundle_result_message");
        return TextUtils.isEmpty(message) ? TermiusApplication.getTermiusAppContext().getString(R.string.connection_error) : message;
    }
}
