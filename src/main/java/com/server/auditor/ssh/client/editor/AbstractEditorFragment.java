/*
 * Base for editor screens that own an options menu with a save item. onCreate turns the menu on,
 * and onCreateOptionsMenu inflates it and dims the save icon while the subclass reports empty
 * input. A tap on save runs the subclass's saveEditor. Subclasses supply isInputEmpty,
 * setupListeners and saveEditor; setupListeners is called only after the view exists, so listeners
 * can attach to inflated widgets.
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
import com.server.auditor.ssh.client.ui.layout.ScrollFragmentWithBg;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.ThemeUtils;

/**
 * Abstract class which provides main menu items for Editors and can't be instantiated
 * <p>
 * Subclasses must implement following methods:
 * - isInputEmpty
 * - setupListeners
 */
public abstract class AbstractEditorFragment extends ScrollFragmentWithBg {
    /**
     * Posts a false FlagHolder before the view is built; onDestroyView posts the matching true flag, so
     * EventBus subscribers see the two as a pair for each editor.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getInstance().post(new FlagHolder(false));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public abstract boolean isInputEmpty();
    public abstract void setupListeners();
    protected abstract void saveEditor();

    /**
     * Sets the icon alpha from two integer resources: half when isInputEmpty returns true, full
     * otherwise. It only changes the icon's look and does not disable the item, so
     * onOptionsItemSelected still calls saveEditor when input is empty.
     */
    private void updateSaveIcon(MenuItem item) {
        if (isInputEmpty()) {
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
        } else {
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_100));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.editor_menu, menu);
        MenuItem saveMenuItem = menu.findItem(R.id.save);
        updateSaveIcon(saveMenuItem);
        ThemeUtils.tintMenuItems(menu, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListeners();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected, so
        // the save item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is consumed here; every other item falls through to the superclass,
        // and its return value is passed back.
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
