/*
 * Ties the toolbar's drawer toggle to SshNavigationDrawerActivity. Opening the drawer refreshes
 * the title, clears the selection and records the open time. Closing it advances the back-stack
 * counter and, if a different section was picked, tells the groups controller.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.MutableLiveData;

class NavigationDrawerToggle extends ActionBarDrawerToggle {
    final SshNavigationDrawerActivity this$0;

    NavigationDrawerToggle(SshNavigationDrawerActivity sshNavigationDrawerActivity, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDescriptionRes, int closeDescriptionRes) {
        super(activity, drawerLayout, toolbar, openDescriptionRes, closeDescriptionRes);
        this.this$0 = sshNavigationDrawerActivity;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
    }

    @Override
    public void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        this.this$0.updateTitle();
        this.this$0.clearSelection();
        // Wall-clock milliseconds of the latest drawer opening, stored on the activity.
        this.this$0.lastDrawerOpenTime = System.currentTimeMillis();
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        MutableLiveData<Integer> backStackIndex = this.this$0.navigationState.getBackStackIndex();
        // The first close posts 0, and each later close posts the previous value plus one, so 3
        // becomes 4.
        if (backStackIndex.getValue() == null) {
            backStackIndex.postValue(Integer.valueOf(0));
        } else {
            backStackIndex.postValue(Integer.valueOf(backStackIndex.getValue().intValue() + 1));
        }
        // A null pendingSection, or one equal to currentSection, means no section change, so the
        // controller is not called.
        if (this.this$0.pendingSection != null && !this.this$0.currentSection.equals(this.this$0.pendingSection)) {
            this.this$0.groupsController.onSectionClosed(this.this$0.pendingSection);
        }
    }
}
