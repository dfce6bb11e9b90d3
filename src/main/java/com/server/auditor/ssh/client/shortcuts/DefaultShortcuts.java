package com.server.auditor.ssh.client.shortcuts;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyDefinitions;

/**
 * The shortcuts the terminal's extra keys row starts with, and putting them back in the shortcuts
 * table.
 */
public final class DefaultShortcuts {

    /** The default shortcuts in their order, four keys each. */
    static final String[][] SHORTCUTS = {
            {KeyDefinitions.ESC, KeyDefinitions.CTRL, KeyDefinitions.ALT, KeyDefinitions.TAB},
            {KeyDefinitions.LEFT, KeyDefinitions.UP, KeyDefinitions.DOWN, KeyDefinitions.RIGHT},
            {KeyDefinitions.HOME, KeyDefinitions.END, KeyDefinitions.PAGE_UP, KeyDefinitions.PAGE_DOWN},
    };

    private DefaultShortcuts() {
    }

    /**
     * Stores the defaults (orders 0, 100, 200...) in place of the stored shortcuts. With
     * onlyWhenEmpty the stored shortcuts are kept, and the defaults are stored only when there are
     * none.
     */
    public static void restore(boolean onlyWhenEmpty) {
        ShortcutsTrainDBAdapter adapter = App.getInstance().getShortcutsTrainDBAdapter();
        if (onlyWhenEmpty && !adapter.getItemList(null).isEmpty()) {
            return;
        }
        adapter.deleteAllItems();
        for (int i = 0; i < SHORTCUTS.length; i++) {
            adapter.add(new ShortcutsTrainDBModel(SHORTCUTS[i].clone(), i * 100.0D));
        }
    }
}
