/*
 * Maps hardware keyboard hotkeys to actions on a HotkeyHost screen. Actions include clicking
 * search or save, opening quick connect, showing keyboard help, and posting toast or help events
 * on the shared EventBus. The host supplies views, strings and state, so the handler keeps nothing
 * between calls.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.KeyEvent;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.utils.EventBus;

public class HotkeyHandler {

    /**
     * Marker event with no fields, posted when N is released.
     */
    public static class HotkeyHelpEvent {
    }

    public interface HotkeyHost {
        String getHotkeyString(int index);

        <T extends View> T findViewById(int id);

        void openQuickConnect();

        String getResourceString(int resId);

        String getSwitchTargetName();

        boolean isSidePanelOpen();

        void showKeyboardHelp();
    }

    // Key codes handled on key-up: F, slash, M, N, S, T, 0 and 1-9
    boolean handleKeyEvent(HotkeyHost host, KeyEvent event) {
        // 1 is KeyEvent.ACTION_UP. Key-down and repeat events are returned as unhandled, so only a
        // key release triggers an action.
        if (event.getAction() != 1) {
            return false;
        }
        int keyCode = event.getKeyCode();
        if (keyCode == 34) {
            View mSearch = host.findViewById(R.id.search);
            // 0 is View.VISIBLE. A missing or hidden search view still consumes the key, but it
            // neither clicks nor shows a toast.
            if (mSearch != null && mSearch.getVisibility() == 0) {
                mSearch.performClick();
                EventBus.getInstance().post((Object) new SshNavigationDrawerActivity.ToastEvent(host.getResourceString(R.string.hotkey_toast_find)));
            }
            return true;
        } else if (keyCode == 76) {
            host.showKeyboardHelp();
            return true;
        } else if (keyCode == 41) {
            // This branch only posts a toast while the side panel is closed; it never opens the
            // panel itself.
            if (!host.isSidePanelOpen()) {
                EventBus.getInstance().post((Object) new SshNavigationDrawerActivity.ToastEvent(host.getResourceString(R.string.hotkey_toast_open_side_panel)));
            }
            return true;
        } else if (keyCode == 42) {
            EventBus.getInstance().post((Object) new HotkeyHelpEvent());
            return true;
        } else if (keyCode == 47) {
            View mSave = host.findViewById(R.id.save);
            if (mSave != null && mSave.getVisibility() == 0) {
                mSave.performClick();
                EventBus.getInstance().post((Object) new SshNavigationDrawerActivity.ToastEvent(host.getResourceString(R.string.hotkey_toast_save)));
            }
            return true;
        } else if (keyCode == 48) {
            // Quick connect opens unconditionally, unlike search and save, which need a visible
            // view.
            host.openQuickConnect();
            EventBus.getInstance().post((Object) new SshNavigationDrawerActivity.ToastEvent(host.getResourceString(R.string.hotkey_toast_quickconnect)));
            return true;
        } else if (keyCode == 7) {
            // When the switch hotkey is disabled, the 0 key is reported as unhandled.
            if (!TermiusStorage.getInstance().isSwitchHotkeyEnabled()) {
                return false;
            }
            EventBus.getInstance().post((Object) new SshNavigationDrawerActivity.ToastEvent(host.getResourceString(R.string.hotkey_switch_to_the) + " " + host.getSwitchTargetName()));
            return true;
        } else if (keyCode <= 7 || keyCode >= 17) {
            return false;
        } else {
            // Subtracting 8 turns digit keys into zero-based indexes: key 1 (code 8) gives 0, and
            // key 9 (code 16) gives 8.
            String targetName2 = host.getHotkeyString(event.getKeyCode() - 8);
            EventBus.getInstance().post((Object) new SshNavigationDrawerActivity.ToastEvent(host.getResourceString(R.string.hotkey_switch_to_the) + " " + targetName2));
            return true;
        }
    }
}
