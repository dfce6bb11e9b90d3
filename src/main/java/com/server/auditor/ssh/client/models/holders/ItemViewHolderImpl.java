/*
 * Concrete ItemViewHolder adding nothing, so the id tag can be created.
 */
package com.server.auditor.ssh.client.models.holders;

public class ItemViewHolderImpl extends ItemViewHolder {
}
