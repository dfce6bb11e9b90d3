package com.server.auditor.ssh.client.models.viewholders;

/** The holder of a card row that also has the additional info text. */
public class DetailedItemViewHolder extends ItemViewHolder {
}
