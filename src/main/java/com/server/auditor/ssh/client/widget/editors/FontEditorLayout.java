/*
 * Shows the connection's color scheme, or the scheme it falls back to, as the label of a button,
 * and opens FontSettingsFragment when the row or the button is tapped. The fragment gets the
 * connection's own scheme and font size plus the current defaults. When the user saves,
 * FontSizeColorCallback writes the values into connectionProperties and calls setFontSizeAndColor
 * to redraw the label. Defaults come from the group's merged properties when a group is set, and
 * from app preferences otherwise. setConfig and setFragmentAndGroup must be called before any tap
 * or label update.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;
import core.common.base.theme.ColorSchemeDefaults;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.settings.terminal.FontSettingsFragment;

public class FontEditorLayout extends ConstraintLayout {

    private ConstraintLayout rootLayout;
    private Context context;
    private LinearLayout inheritedTitleLayout;
    private AppCompatTextView colorSchemeTitle;
    private AppCompatTextView inheritedColorSchemeTitle;
    private Button fontSettingsButton;
    private GroupDBModel group;
    private FragmentManager fragmentManager;
    /**
     * Package-private so FontSizeColorCallback can write saved values into it.
     */
    ConnectionProperties connectionProperties;
    private AppPreferences preferences;

    public FontEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public FontEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public FontEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void showInheritedScheme(String inheritedColorScheme) {
        inheritedColorSchemeTitle.setText(inheritedColorScheme);
        inheritedTitleLayout.setVisibility(VISIBLE);
    }

    private void hideInheritedScheme() {
        inheritedTitleLayout.setVisibility(GONE);
    }

    private void initViews() {
        rootLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.font_editor_item_layout, this);
        colorSchemeTitle = rootLayout.findViewById(R.id.color_scheme_title);
        inheritedTitleLayout = rootLayout.findViewById(R.id.inherited_title_color_scheme_layout);
        inheritedColorSchemeTitle = rootLayout.findViewById(R.id.inherited_color_scheme_title);
        fontSettingsButton = rootLayout.findViewById(R.id.font_settings_button);
        // Reads the theme's clickableLayoutTitleColor attribute, using 0 if the attribute is
        // missing. The TypedArray must be recycled after use.
        TypedArray ta = fontSettingsButton.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutTitleColor});
        fontSettingsButton.setTextColor(ta.getInt(0, 0));
        ta.recycle();
        // The whole row and the button share one listener, so a tap on either opens the settings
        // fragment.
        OpenSettingsClickListener listener = new OpenSettingsClickListener();
        rootLayout.setOnClickListener(listener);
        fontSettingsButton.setOnClickListener(listener);
        preferences = TermiusStorage.getInstance().getPreferences();
    }

    private void openColorSchemeDialog() {
        FontSizeColorCallback onFontSavedListener = new FontSizeColorCallback(FontEditorLayout.this);
        FontSettingsFragment fontSettingsFragment = new FontSettingsFragment();
        fontSettingsFragment.setFontSavedListener(onFontSavedListener);
        // The connection's own scheme goes in as the font name and the group or app default as the
        // color scheme; the font size controls are hidden.
        String colorScheme = connectionProperties.getColorScheme();
        Integer fontSize = connectionProperties.getFontSize();
        fontSettingsFragment.setFontName(colorScheme);
        fontSettingsFragment.setFontSize(fontSize);
        String currentDefaultColorScheme = getCurrentDefaultColorScheme();
        fontSettingsFragment.setColorScheme(currentDefaultColorScheme);
        fontSettingsFragment.setHideFontSize(true);
        fontSettingsFragment.setDefaultFontSize(getCurrentDefaultFontSize());
        // Requires fragmentManager. The fragment replaces content_frame and is added to the back
        // stack.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, fontSettingsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Tries the group's merged scheme first. With no group, or a null or empty merged scheme, it
     * falls back to the color_scheme_settings preference, which itself defaults to
     * ColorSchemeDefaults.getDefaultName().
     */
    private String getCurrentDefaultColorScheme() {
        String currentDefaultColorScheme = null;

        if (group != null) {
            currentDefaultColorScheme = connectionProperties.getMergedColorScheme(group.getIdInDatabase());
        }

        if (TextUtils.isEmpty(currentDefaultColorScheme)) {
            currentDefaultColorScheme = preferences.getString("color_scheme_settings", ColorSchemeDefaults.getDefaultName());
        }
        return currentDefaultColorScheme;
    }

    /**
     * Tries the group's merged size first. With no group, or a null, zero or negative size, it
     * falls back to the fontSize preference, default "8". A stored "12" gives 12, and a
     * non-numeric value such as "abc" gives 8.
     */
    private Integer getCurrentDefaultFontSize() {
        Integer fontSize = null;

        if (group != null) {
            fontSize = connectionProperties.getMergedFontSize(group.getIdInDatabase());
        }

        if (fontSize == null || fontSize <= 0) {
            String stringCurrentFontSize = preferences.getString("fontSize", "8");
            try {
                fontSize = Integer.parseInt(stringCurrentFontSize);
            } catch (NumberFormatException e) {
                fontSize = Integer.parseInt("8");
            }
        }
        return fontSize;
    }


    public void setFragmentAndGroup(FragmentManager fragmentManager, GroupDBModel group) {
        this.fragmentManager = fragmentManager;
        this.group = group;
    }

    public <T extends ConnectionProperties> void setConfig(T properties) {
        this.connectionProperties = properties;
    }

    /**
     * Sets the inherited indicator first, then the button label. The indicator is hidden unless
     * isInheritedScheme is true and inheritedColorScheme is non-null. In that case, with a
     * non-null inheritedFontSize, it shows if the connection has no scheme of its own or if its
     * own scheme equals inheritedFontSize. If inheritedFontSize is null there, the indicator keeps
     * its current visibility.
     */
    public void setFontSizeAndColor(String inheritedFontSize, boolean isInheritedScheme, String inheritedColorScheme) {
        String currentDefaultColorScheme = getCurrentDefaultColorScheme();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (!isInheritedScheme || inheritedColorScheme == null) {
            hideInheritedScheme();
        } else if (connectionProperties.getColorScheme() == null && inheritedFontSize != null) {
            showInheritedScheme(inheritedColorScheme);
        } else if (connectionProperties.getColorScheme() != null && inheritedFontSize != null) {
            if (TextUtils.equals(inheritedFontSize, connectionProperties.getColorScheme())) {
                showInheritedScheme(inheritedColorScheme);
            } else {
                hideInheritedScheme();
            }
        }
        // With no scheme of its own, the label is the inheritedFontSize text, or the current
        // default when that is empty, tinted with the clickable title color over its full length;
        // inheritedFontSize "X" gives a tinted "X". A scheme of its own is shown plain.
        if (TextUtils.isEmpty(connectionProperties.getColorScheme())) {
            TypedArray ta = fontSettingsButton.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutTitleColor});
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(ta.getInt(0, 0));
            ta.recycle();
            ssb.append(TextUtils.isEmpty(inheritedFontSize) ? currentDefaultColorScheme : inheritedFontSize);
            ssb.setSpan(foregroundSpan, 0, TextUtils.isEmpty(inheritedFontSize) ? currentDefaultColorScheme.length() : inheritedFontSize.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ssb.append(connectionProperties.getColorScheme());
        }

        fontSettingsButton.setText(ssb);
    }


    /**
     * An inner class, so it can call openColorSchemeDialog on the enclosing layout.
     */
    private class OpenSettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            openColorSchemeDialog();
        }
    }

}
