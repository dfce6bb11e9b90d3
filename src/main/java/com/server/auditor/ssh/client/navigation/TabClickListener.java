/*
 * Click listener bound to a single tab position. Each click calls the tab strip's onTabClick with
 * that fixed position and the clicked view.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

public final class TabClickListener
        implements View.OnClickListener
{
    private final TermiusTabStrip tabStrip;
    private final int position;

    public TabClickListener(TermiusTabStrip tabStrip, int position)
    {
        this.tabStrip = tabStrip;
        this.position = position;
    }

    @Override
    public final void onClick(View view)
    {
        tabStrip.onTabClick(position, view);
    }
}
