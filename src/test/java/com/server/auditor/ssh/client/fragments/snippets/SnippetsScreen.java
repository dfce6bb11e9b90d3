package com.server.auditor.ssh.client.fragments.snippets;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


/**
 * The Snippets section, opened from the launcher's drawer entry: its editors and target pickers
 * replace the content_frame, on the back stack.
 */
class SnippetsScreen {


    ActivityController<SshNavigationDrawerActivity> controller;
    SshNavigationDrawerActivity launcher;
    SnippetsFragment list;

    SnippetsScreen() {
        controller = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        launcher = controller.get();
        launcher.findViewById(R.id.nav_snippets).performClick();
        list = (SnippetsFragment) shown();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher made again by the system, as after a rotation. */
    void recreate() {
        controller.recreate();
        launcher = controller.get();
    }

    Fragment shown() {
        idle();
        return launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The floating menu's button the list added with this label. */
    FloatingActionButton fabButton(int label) {
        ViewGroup menu = (ViewGroup) launcher.findViewById(R.id.fab_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton
                    && launcher.getString(label).equals(((FloatingActionButton) child).getLabelText())) {
                return (FloatingActionButton) child;
            }
        }
        throw new AssertionError("no button " + launcher.getString(label));
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.header_text)).getText().toString();
    }

}
