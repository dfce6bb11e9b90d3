package com.server.auditor.ssh.client;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.shortcuts.ShortcutsFragment;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ViewUtils;

/**
 * Hosts ShortcutsFragment in the shared drawer layout. The drawer is locked closed, so only the
 * toolbar navigates away.
 */
public class ManageShortcutsActivity extends SshBaseFragmentActivity {

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ViewUtils.setToolbarElementsColor(toolbar, ThemeUtils.getThemeAttributeValue(this, R.attr.toolbarElementColor));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView, or views inflate
        // with the previous theme.
        ThemeUtils.applyTheme(this, TermiusStorage.getInstance().getThemeId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_main);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The check lets this run with a layout that has no drawer_layout view.
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        setupToolbar();
        ShortcutsFragment fragment = new ShortcutsFragment();

        FragmentTransaction supportFragmentTransaction = getSupportFragmentManager().beginTransaction();
        supportFragmentTransaction.replace(R.id.content_frame, fragment);
        supportFragmentTransaction.commit();
    }

}
