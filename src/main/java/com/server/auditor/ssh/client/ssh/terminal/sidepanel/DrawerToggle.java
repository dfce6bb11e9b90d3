/*
 * Passes each drawer callback first to ActionBarDrawerToggle and then to the owner's
 * drawerListener. When the drawer opens it also posts a SessionSwitchedEvent with the owner's tab
 * id and connection, which the command history panel answers by loading that session's history.
 */
package com.server.auditor.ssh.client.ssh.terminal.sidepanel;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.server.auditor.ssh.client.utils.EventBus;

class DrawerToggle extends ActionBarDrawerToggle {

    final SidePanelManager owner;

    DrawerToggle(SidePanelManager owner, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.owner = owner;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
        owner.drawerListener.onDrawerStateChanged(newState);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        owner.drawerListener.onDrawerOpened(drawerView);
        // tabId stays null until SidePanelManager.setTabId is called; before that, opening the
        // drawer posts no event.
        if (owner.tabId != null) {
            EventBus.getInstance().post(new SessionSwitchedEvent(owner.tabId, owner.connection));
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        owner.drawerListener.onDrawerClosed(drawerView);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
        owner.drawerListener.onDrawerSlide(drawerView, slideOffset);
    }
}
