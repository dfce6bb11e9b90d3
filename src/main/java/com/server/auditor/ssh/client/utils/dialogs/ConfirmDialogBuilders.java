/*
 * Fills a single AlertDialog.Builder with the title, message, icon and cancel setting for one of
 * several confirmation prompts. It then hands the same builder back for the caller to add buttons
 * and create the dialog. Each method writes into the shared builder without clearing it, so values
 * from an earlier call stay unless overwritten. For example, buildDeleteConnectionDialog after
 * buildReloadDialog keeps the reload title, icon and view.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.List;

public class ConfirmDialogBuilders{

    private AlertDialog.Builder builder;


    public ConfirmDialogBuilders(AlertDialog.Builder builder){
        this.setBuilder(builder);
    }

    /**
     * Uses the alias when it is non-empty and falls back to the host otherwise.
     */
    private String getConnectionLabel(Connection connection){
        String address = connection.getHost();
        return !TextUtils.isEmpty(connection.getAlias())? connection.getAlias(): address;
    }
    public AlertDialog.Builder buildConnectingDialog(){
        builder.setTitle(R.string.title_promt_wireless_connecting)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setMessage(R.string.promt_wireless_connecting)
                .setCancelable(true);
        return builder;
    }

    /**
     * Unlike the other methods, this one also sets a custom view, which stays on the builder for
     * later calls.
     */
    public AlertDialog.Builder buildReloadDialog(View container){
        builder.setTitle(R.string.reload_data)
                .setView(container)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setMessage(R.string.reload_data_warning_message);
        return builder;
    }

    public AlertDialog.Builder buildDeleteConnectionDialog(String name){

        String promt = App.getInstance().getResources().getString(R.string.message_delete_recent_connection);
        // The message is the prompt, a space, the name and a question mark: prompt P with name web
        // gives "P web?".
        StringBuilder stringBuilder = new StringBuilder().append(promt).append(" ").append(name).append("?");
        builder.setMessage(stringBuilder.toString())
                .setCancelable(false);
        return builder;
    }

    public AlertDialog.Builder buildDeleteKeysDialog(String keyName, List<Connection> linkedConnections){

        int stringId;
        // Picks the template: several linked connections use the plural message, one uses the
        // singular, and an empty list is rejected with IllegalArgumentException.
        int size = linkedConnections.size();
        if (size > 1) {
            stringId = R.string.delete_key_many_auth_alert_message;
        } else if (size == 1) {
            stringId = R.string.delete_key_alert_message;
        } else {
            throw new IllegalArgumentException("How can you delete 0 ssh keys?O_o");
        }

        String template = App.getInstance().getResources().getString(stringId);

        // This local StringBuilder shadows the builder field, so the dialog builder is reached
        // through this.builder below. The template is formatted with the key name as its only
        // argument.
        StringBuilder builder = new StringBuilder(String.format(template, keyName));
        // Example with key k and connections aliased a and b: the formatted template, then " - a"
        // and " - b", each on a new line. A single connection is appended on the same line as " -
        // a".
        if (size > 1) {
            for (Connection connection : linkedConnections) {
                builder.append("\n - ");
                builder.append(getConnectionLabel(connection));
            }
        } else {
            builder.append(" - ");
            builder.append(getConnectionLabel(linkedConnections.get(0)));
        }

        return this.builder.setMessage(builder.toString())
                .setCancelable(true)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setTitle(R.string.delete_key_alert_title);
    }

    /**
     * Replaces the builder that every build method writes into, so later calls start from the new
     * builder's state.
     */
    public void setBuilder(AlertDialog.Builder builder){
        this.builder = builder;
    }

    public AlertDialog.Builder buildTemporarilyLockedDialog(){
        builder.setTitle(R.string.temporarily_locked)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setMessage(R.string.temporarily_locked_message);

        return builder;
    }

    public AlertDialog.Builder buildClearRecentDialog(){
        builder.setTitle(R.string.title_promt_clear_all_recent_connection)
                .setMessage(R.string.promt_clear_all_recent_connection)
                .setCancelable(false);
        return builder;
    }

    public AlertDialog.Builder buildRemoveHostsDialog(){
        builder.setTitle(R.string.title_promt_remove_hosts)
                .setMessage(R.string.promt_remove_hosts)
                .setCancelable(false);
        return builder;
    }

    public AlertDialog.Builder buildParsePrivateKeyDialog(){
        builder.setTitle(R.string.title_alert_parse_private_key)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setMessage(R.string.alert_parse_private_key)
                .setCancelable(false);
        return builder;
    }

    public AlertDialog.Builder buildLogoutDialog(){
        builder.setTitle(R.string.logout_alert_title)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setMessage(R.string.logout_alert_message)
                .setCancelable(false);
        return builder;
    }

    public AlertDialog.Builder buildDeleteGroupDialog() {
        builder.setTitle(R.string.dialog_title_delete_group)
                .setMessage(R.string.dialog_message_delete_group)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setCancelable(true);
        return builder;
    }

    public AlertDialog.Builder getBuilder(){
        return builder;
    }
}
