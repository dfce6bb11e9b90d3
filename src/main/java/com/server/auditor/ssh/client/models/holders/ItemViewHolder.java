package com.server.auditor.ssh.client.models.holders;

/** The tag of a clickable item view: the local id of what it stands for (-1 for none). */
public abstract class ItemViewHolder {
    public long id = -1;
}
