/*
 * Lists saved SSH hosts and converts host selections to and from strings of ids separated by
 * spaces. hostsToIdString and idsToString write each id followed by one space, which
 * idStringToHosts and idStringToIds split back. idStringToHosts also reloads each host from the
 * database, merges its group settings and fills in the default port.
 */
package com.server.auditor.ssh.client.utils;

import android.text.TextUtils;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

import java.util.ArrayList;
import java.util.List;

public class HostListUtils {

    /** The saved hosts that speak SSH, in list order; the name each one's row shows goes into names. */
    public static List<Host> sshHosts(List<String> names) {
        // names is appended to in step with the returned list, so it must start empty for entry i
        // of names to label host i.
        List<Host> hosts = new ArrayList<>();
        for (Host host : App.getInstance().getHostsDBAdapter().getItemsForBaseAdapter()) {
            if (host.getType() == ConnectionType.ssh || host.getType() == ConnectionType.both_ssh_telnet) {
                hosts.add(host);
                names.add(TextUtils.isEmpty(host.getAlias()) ? host.getHost() : host.getAlias());
            }
        }
        return hosts;
    }

    public static String hostsToIdString(ArrayList<Host> hostList) {

        String result = "";
        if (hostList != null && !hostList.isEmpty()) {
            // Ids 3 and 7 give "3 7 ", trailing space included; null or empty input gives "".
            for (Host anHostList : hostList)
                result = result.concat(String.valueOf(anHostList.getId())).concat(" ");

        }
        return result;
    }

    public static ArrayList<Host> idStringToHosts(String hostsIdString) {
        if (TextUtils.isEmpty(hostsIdString)) {
            // Empty input gives null here, while idStringToIds gives an empty list.
            return null;
        }

        HostsDBAdapter hostsDBAdapter = App.getInstance().getHostsDBAdapter();
        // split drops the trailing empty piece, so "3 7 " yields two ids; a double space would
        // yield an empty piece, and Long.parseLong would throw NumberFormatException.
        String[] ids = hostsIdString.split(" ");
        ArrayList<Host> hostList = new ArrayList<>();

        for (String i : ids) {
            Host host = hostsDBAdapter.getApplicationModel(Long.parseLong(i));
            // Ids with no saved host are skipped, so the list can be shorter than the id string.
            if (host != null) {
                TerminalConnectionManager.mergeGroupConfig(host);
                if (host.getSshProperties() != null && (host.getSshProperties().getPort() == null
                        || host.getSshProperties().getPort() == 0)) {
                    // Set on the returned object only; nothing here saves it back.
                    host.getSshProperties().setPort(22);
                }
                hostList.add(host);
            }
        }
        return hostList;
    }

    public static String idsToString(ArrayList<Long> hostList) {

        String result = "";
        if (hostList != null && !hostList.isEmpty()) {
            for (Long anHostList : hostList)
                result = result.concat(String.valueOf(anHostList)).concat(" ");

        }
        return result;
    }

    public static ArrayList<Long> idStringToIds(String idsString) {
        if (TextUtils.isEmpty(idsString)) {
            return new ArrayList<>();
        }

        String[] ids = idsString.split(" ");
        ArrayList<Long> hostList = new ArrayList<>();

        for (String i : ids) {
            hostList.add(Long.valueOf(i));
        }
        return hostList;
    }

}
