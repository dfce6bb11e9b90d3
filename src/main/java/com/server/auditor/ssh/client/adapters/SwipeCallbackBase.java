package com.server.auditor.ssh.client.adapters;

/** What the two buttons behind a swiped row do, given the row's position. */
public abstract class SwipeCallbackBase {

    public abstract void onEditClick(int position);

    public abstract void onDeleteClick(int position);
}
