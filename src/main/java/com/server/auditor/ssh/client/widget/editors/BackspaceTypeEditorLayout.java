/*
 * Binds one checkbox to the backspaceType field of an EditorDataHolder and hands this view to a
 * checked-change listener and a row click listener. setHostEditModel must be called first, since
 * setBackspaceType and onBackspaceChecked both write into the holder.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.editor.EditorDataHolder;

public class BackspaceTypeEditorLayout extends LinearLayout {

    CheckBox backspaceCheckBox;
    private EditorDataHolder hostEditModel;
    private View rootView;
    private final Context context;

    public BackspaceTypeEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public BackspaceTypeEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public BackspaceTypeEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.backspace_type_editor_item_layout, this);
        // The whole row gets its own click listener, so taps outside the box are handled as well.
        LinearLayout backspaceLayout = rootView.findViewById(R.id.backspace_type_layout);
        backspaceCheckBox = rootView.findViewById(R.id.backspace_type_value);
        backspaceCheckBox.setOnCheckedChangeListener(new BackspaceCheckedListener(this));
        backspaceLayout.setOnClickListener(getLayoutClickListener());
    }

    private OnClickListener getLayoutClickListener() {
        return new BackspaceLayoutClickListener(this);
    }

    public void setBackspaceType(final Boolean isBackspaceType) {
        // A null value shows as unchecked.
        backspaceCheckBox.setChecked(isBackspaceType != null && isBackspaceType);
        // Runs after setChecked, so whatever a checked-change callback stored, the holder ends up
        // with the raw argument, including null.
        hostEditModel.backspaceType = isBackspaceType;
    }

    void onBackspaceChecked(boolean isChecked) {
        // Stores a primitive, so a user toggle always leaves true or false, never null.
        hostEditModel.backspaceType = isChecked;
    }

    public void setHostEditModel(EditorDataHolder hostEditModel) {
        this.hostEditModel = hostEditModel;
    }
}
