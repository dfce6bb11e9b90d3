/*
 * Holds one row of shortcut keys together with its database id and a fractional sort order; it is
 * built either from explicit values or field by field from a ShortcutsTrainDBModel.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;

public class ShortcutsTrainItem {

    /**
     * Stores the array reference as passed, so changes the caller makes to that array show through
     * getShortcuts.
     */
    private String[] shortcuts;
    private long id;
    private double order;

    public ShortcutsTrainItem(long id, String[] shortcuts, double order) {
        this.id = id;
        this.shortcuts = shortcuts;
        this.order = order;
    }

    public ShortcutsTrainItem(ShortcutsTrainDBModel shortcutsTrainDBModel) {
        this(shortcutsTrainDBModel.getIdInDatabase(), shortcutsTrainDBModel.getShortcuts(), shortcutsTrainDBModel.getOrder());
    }


    public void setOrder(double order) {
        this.order = order;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String[] getShortcuts() {
        return shortcuts;
    }

    public long getId() {
        return id;
    }

    public double getOrder() {
        return order;
    }
}
