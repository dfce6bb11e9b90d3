/*
 * Shows the charset of a ConnectionProperties object as a button and opens a CharsetPicker when
 * the row or the button is tapped. setConfig must bind the properties before setCharset or any
 * tap, since both read them. setFragmentManager supplies the manager that shows the picker and an
 * optional group used to find an inherited default. setCharset decides whether to show the
 * inherited group label and what the button reads, and writes the value back into the properties
 * only when it is not a merged one. UTF-8 is the fallback whenever no charset is set.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.settings.terminal.CharsetPicker;

public class CharsetEditorLayout extends ConstraintLayout {

    private FragmentManager fragmentManager;
    /**
     * Null means no group, so the picker's default is plain UTF-8.
     */
    private GroupDBModel group;
    private Button charsetButton;
    private ConstraintLayout container;
    private ConnectionProperties properties;
    private View divider;
    private LinearLayout inheritedTitleLayout;
    private AppCompatTextView inheritedTitle;
    private AppCompatTextView fieldLabel;
    private final Context context;

    public CharsetEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CharsetEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public CharsetEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void showInheritedCharset(String title) {
        inheritedTitle.setText(title);
        inheritedTitleLayout.setVisibility(VISIBLE);
    }

    private void hideInheritedCharset() {
        inheritedTitleLayout.setVisibility(GONE);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        container = (ConstraintLayout) inflater.inflate(R.layout.charset_editor_item_layout, this);
        fieldLabel = container.findViewById(R.id.charset_field_label);
        inheritedTitleLayout = container.findViewById(R.id.inherited_title_charset_layout);
        inheritedTitle = container.findViewById(R.id.inherited_charset_title);
        charsetButton = container.findViewById(R.id.charset_settings_button);
        divider = container.findViewById(R.id.divider_layout);
        CharsetClickListener charsetListener = new CharsetClickListener();
        container.setOnClickListener(charsetListener);
        charsetButton.setOnClickListener(charsetListener);
    }

    protected void openCharsetPicker() {
        CharsetPicker picker = new CharsetPicker();
        // The picker starts on the object's own stored charset, and selections come back through a
        // handler that holds this view.
        picker.setup(properties.getCharset(), new CharsetSelectionHandler(this));
        picker.setDefaultCharset(getCurrentDefaultCharset());
        picker.show(fragmentManager);
    }

    public void setFragmentManager(FragmentManager fragmentManager, GroupDBModel group) {
        this.fragmentManager = fragmentManager;
        this.group = group;
    }

    protected String getCurrentDefaultCharset() {
        String result = null;
        // For example, a group whose merged value is empty gives UTF-8, and a merged value of
        // KOI8-R gives KOI8-R.
        if (group != null) {
            result = properties.getMergedCharset(group.getIdInDatabase());
        }
        if (TextUtils.isEmpty(result)) {
            result = "UTF-8";
        }
        return result;
    }

    public void setCharset(String charset, boolean isMerged, String group) {
        // The inherited label needs a merged value and a group name; without both it is hidden.
        if (isMerged && group != null) {
            // A null merged charset leaves the label as it was.
            if (charset != null) {
                // The label shows only when the merged and own values differ and are not both
                // empty. For example, own empty with merged KOI8-R shows the group, while equal
                // values hide it.
                if (TextUtils.isEmpty(charset) && TextUtils.isEmpty(properties.getCharset())) {
                    hideInheritedCharset();
                } else if (!TextUtils.equals(charset, properties.getCharset())) {
                    showInheritedCharset(group);
                } else {
                    hideInheritedCharset();
                }
            }
        } else {
            hideInheritedCharset();
        }
        // Button text comes from the own value here, and an empty value falls back to UTF-8.
        if (!TextUtils.isEmpty(properties.getCharset())) {
            charsetButton.setText(properties.getCharset());
            TypedArray attributes = charsetButton.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutTitleColor});
            charsetButton.setTextColor(attributes.getInt(0, 0));
            attributes.recycle();
        } else {
            charsetButton.setText("UTF-8");
            TypedArray attributes = charsetButton.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutTitleColor});
            charsetButton.setTextColor(attributes.getInt(0, 0));
            attributes.recycle();
        }
        // The final button text comes from the argument: null or empty reads UTF-8, and anything
        // else reads as given.
        if (TextUtils.isEmpty(charset)) {
            charsetButton.setText("UTF-8");
            TypedArray attributes = charsetButton.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutTitleColor});
            charsetButton.setTextColor(attributes.getInt(0, 0));
            attributes.recycle();
        } else {
            charsetButton.setText(charset);
            if (isMerged) {
                TypedArray attributes = charsetButton.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutTitleColor});
                charsetButton.setTextColor(attributes.getInt(0, 0));
                attributes.recycle();
            } else {
                TypedArray attributes = charsetButton.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutTitleColor});
                charsetButton.setTextColor(attributes.getInt(0, 0));
                attributes.recycle();
            }
        }
        // Only a direct value is stored, even when it is null or empty; merged values stay
        // display-only.
        if (!isMerged) {
            properties.setCharset(charset);
        }
    }

    public <T extends ConnectionProperties> void setConfig(T
                                                                   connectionProperties) {
        properties = connectionProperties;
    }

    /**
     * GONE also removes the divider's space from the layout.
     */
    public void setUnderlineVisibible(boolean visible) {
        if (visible) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }
    }

    /**
     * One instance serves both the container and the button, so either tap opens the same picker.
     */
    private class CharsetClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            openCharsetPicker();
        }
    }
}
