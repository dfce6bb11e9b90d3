package com.server.auditor.ssh.client.models.viewholders;

/** The holder a card adapter hands to its subclasses to fill. */
public class ItemViewHolder extends ItemHolder {
}
