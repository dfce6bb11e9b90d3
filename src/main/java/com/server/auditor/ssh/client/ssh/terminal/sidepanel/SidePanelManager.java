/*
 * Builds the side panels and wires them to the drawer. attach installs a DrawerToggle as the
 * drawer's listener, makes the inflated toolbar the support action bar and sizes the container on
 * tablets. createPanel maps each PanelType to a panel factory, passing this manager along. The
 * connection and tabId set by the owner are read by DrawerToggle when the drawer opens.
 */
package com.server.auditor.ssh.client.ssh.terminal.sidepanel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanel;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanelController;
import com.server.auditor.ssh.client.ssh.terminal.history.TerminalSnippetManager;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.quickcommands.QuickCommandsPanel;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.sftp.SftpPanel;

public class SidePanelManager implements SidePanelController {

    private Context context;
    private View.OnClickListener clickListener;
    private DrawerLayout drawerLayout;
    private ViewGroup sidePanelView;
    /**
     * External listener that DrawerToggle forwards every drawer callback to; package-private so
     * the toggle can reach it.
     */
    DrawerLayout.DrawerListener drawerListener;
    Connection connection;
    /**
     * May be null until setTabId; getTabId unboxes it and throws NullPointerException if called
     * before that.
     */
    Integer tabId;

    public SidePanelManager(Context context, View.OnClickListener clickListener, DrawerLayout drawerLayout, DrawerLayout.DrawerListener drawerListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.drawerListener = drawerListener;
        this.drawerLayout = drawerLayout;
    }

    private Toolbar setupToolbar(View view) {
        // On phones the tab layout is hidden.
        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            view.findViewById(R.id.tabLayout).setVisibility(View.GONE);
        }
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity)context).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity)context).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }
        return toolbar;
    }

    private DrawerLayout.DrawerListener createDrawerToggle(View view) {
        // Content description ids are 0; with the drawer indicator off, a tap on the navigation
        // icon goes to clickListener.
        ActionBarDrawerToggle drawerToggle = new DrawerToggle(this, (Activity) context, drawerLayout, setupToolbar(view), 0, 0);
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setToolbarNavigationClickListener(clickListener);
        return drawerToggle;
    }

    @Override
    public SidePanel createPanel(PanelType type) {
        SidePanel sidePanel = null;
        // A type outside these three cases returns null; a null type would throw here, which
        // SidePanelFragment avoids by substituting the default.
        switch (type) {
            case Snippets:
                sidePanel = new TerminalSnippetManager().createCommandsPanel(this);
                break;
            case QC:
                sidePanel = new QuickCommandsPanel().createPanel(this);
                break;
            case Sftp:
                sidePanel = new SftpPanel().createPanel(this);
                break;
        }
        return sidePanel;
    }

    @Override
    public void updatePanelWidth() {
        // Tablets only; setRight applies the new width, e.g. left plus side_panel_width, without
        // waiting for the next layout pass.
        if (context.getResources().getBoolean(R.bool.isTablet) && sidePanelView != null) {
            int width = (int)context.getResources().getDimension(R.dimen.side_panel_width);
            ViewGroup.LayoutParams params = sidePanelView.getLayoutParams();
            params.width = width;
            drawerLayout.updateViewLayout(sidePanelView, params);
            sidePanelView.setRight(sidePanelView.getLeft()+width);
        }
    }

    @Override
    public void attach(ViewGroup container, View view) {
        // The drawer's previous listener is replaced by the toggle, and the container rather than
        // the inflated view is kept for width updates.
        drawerLayout.setDrawerListener(createDrawerToggle(view));
        sidePanelView = container;
        updatePanelWidth();
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public void setTabId(Integer tabId) {
        this.tabId = tabId;
    }

    @Override
    public PanelType getDefaultType() {
        return PanelType.Snippets;
    }

    public Connection getConnection() {
        return connection;
    }

    public int getTabId() {
        return tabId;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
