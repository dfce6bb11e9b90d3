/*
 * Builds two int tables once, when the class loads. They map the ordinals of ConnectionType2 and
 * SshNavigationDrawerActivity.Section to fixed small case numbers. Switches that index these
 * tables by ordinal therefore keep their branches even if the enums' declaration order changes,
 * because lookup goes through the current ordinal rather than a fixed position.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.models.connections.ConnectionType2;

// Ordinal lookup tables used by switch statements over these enums.
class NavigationSwitchMaps {
    /**
     * Indexed by ConnectionType2 ordinal; each slot holds the case number a switch branches on
     * (local 1, remote 2). Constants left unlisted stay 0 and take the default branch.
     */
    static final int[] $SwitchMap$com$server$auditor$ssh$client$models$connections$ConnectionType = new int[ConnectionType2.values().length];
    /**
     * Indexed by Section ordinal: Terminals 1, Hosts 2, PFRules 3, History 4, Sftp 5, Identities
     * 6, KnownHosts 7. Constants not listed stay 0 and take the default branch. For example, if
     * Sftp had ordinal 4, slot 4 would hold 5.
     */
    static final int[] $SwitchMap$com$server$auditor$ssh$client$navigation$SshNavigationDrawerActivity$Section;

    static {
        // Each assignment has its own try, so a constant missing from the enum at run time throws
        // NoSuchFieldError for that entry only. Its slot then stays 0 while the other slots are
        // still filled.
        try {
            $SwitchMap$com$server$auditor$ssh$client$models$connections$ConnectionType[ConnectionType2.local.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$server$auditor$ssh$client$models$connections$ConnectionType[ConnectionType2.remote.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Sized from the Section constants present at load time, giving one slot per constant.
        $SwitchMap$com$server$auditor$ssh$client$navigation$SshNavigationDrawerActivity$Section = new int[SshNavigationDrawerActivity.Section.values().length];
        try {
            $SwitchMap$com$server$auditor$ssh$client$navigation$SshNavigationDrawerActivity$Section[SshNavigationDrawerActivity.Section.Terminals.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$server$auditor$ssh$client$navigation$SshNavigationDrawerActivity$Section[SshNavigationDrawerActivity.Section.Hosts.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$server$auditor$ssh$client$navigation$SshNavigationDrawerActivity$Section[SshNavigationDrawerActivity.Section.PFRules.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$server$auditor$ssh$client$navigation$SshNavigationDrawerActivity$Section[SshNavigationDrawerActivity.Section.History.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$server$auditor$ssh$client$navigation$SshNavigationDrawerActivity$Section[SshNavigationDrawerActivity.Section.Sftp.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$server$auditor$ssh$client$navigation$SshNavigationDrawerActivity$Section[SshNavigationDrawerActivity.Section.Identities.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$server$auditor$ssh$client$navigation$SshNavigationDrawerActivity$Section[SshNavigationDrawerActivity.Section.KnownHosts.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
