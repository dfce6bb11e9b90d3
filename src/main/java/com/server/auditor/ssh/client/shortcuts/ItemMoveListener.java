package com.server.auditor.ssh.client.shortcuts;

/**
 * Moves a list item while it is dragged.
 */
public interface ItemMoveListener {

    /**
     * The item at fromPosition has been dragged over the one at toPosition and takes its place.
     */
    void onItemMove(int fromPosition, int toPosition);
}
