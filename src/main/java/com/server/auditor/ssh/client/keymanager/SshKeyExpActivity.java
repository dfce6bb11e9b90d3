package com.server.auditor.ssh.client.keymanager;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.crystalnix.termius.libtermius.wrappers.arch.KeyExportExecCommand;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.HostListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a key's public key to a saved SSH host: a tap on a host puts it into the host's
 * authorized_keys (KeyExportExecCommand); KeyExportListener shows the outcome and closes the
 * screen. The key comes under "ssh_key_extra", its row id under "idOfKeyOfDataBase".
 */
public class SshKeyExpActivity extends SshBaseFragmentActivity {

    public static void showErrorMessage(SshKeyExpActivity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public void showToast(int messageResId) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.export_key_to_host);
        SshKeyDBModel key = getIntent().getParcelableExtra("ssh_key_extra");
        List<String> names = new ArrayList<>();
        List<Host> hosts = HostListUtils.sshHosts(names);
        ListView list = new ListView(this);
        list.setId(R.id.export_host_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            KeyExportExecCommand command = new KeyExportExecCommand(key.getPublicKey());
            command.execute(hosts.get(position), new KeyExportListener(this, command));
        });
        setContentView(list);
    }
}
