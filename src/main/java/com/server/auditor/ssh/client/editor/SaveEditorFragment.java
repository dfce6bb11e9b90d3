/*
 * Same editor-menu base as AbstractEditorFragment, but built on ScrollFragment. It turns the
 * options menu on and inflates the editor menu with a save icon that is dimmed while isInputEmpty
 * is true. It sends save taps to saveEditor and calls setupListeners after the view exists. It
 * posts a FlagHolder of false while building the view and true after destroying it.
 */
package com.server.auditor.ssh.client.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ui.FlagHolder;
import com.server.auditor.ssh.client.ui.layout.ScrollFragment;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.ThemeUtils;

public abstract class SaveEditorFragment extends ScrollFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Posts a false FlagHolder before the view is built; onDestroyView posts the matching true flag.
        EventBus.getInstance().post(new FlagHolder(false));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public abstract boolean isInputEmpty();
    public abstract void setupListeners();
    protected abstract void saveEditor();

    private void updateSaveIcon(MenuItem item) {
        if (isInputEmpty()) {
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
        } else {
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_100));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Unlike AbstractEditorFragment, the editor items are inflated before the superclass call,
        // so they are added before anything the superclass adds.
        inflater.inflate(R.menu.editor_menu, menu);
        MenuItem saveMenuItem = menu.findItem(R.id.save);
        updateSaveIcon(saveMenuItem);
        ThemeUtils.tintMenuItems(menu, false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListeners();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only save is consumed here; other ids return whatever the superclass reports.
        if (item.getItemId() == R.id.save) {
            saveEditor();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().post(new FlagHolder(true));
    }
}
