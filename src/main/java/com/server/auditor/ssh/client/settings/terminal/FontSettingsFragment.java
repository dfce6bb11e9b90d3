/*
 * Lets the user pick a terminal color scheme, a font size and, when opened from settings, a
 * typeface, and shows the choices on a preview text view. Values set through the setters, plus
 * stored preferences, seed the controls in onCreateView, so the setters must run before the view
 * is created. onCreateView sets up the typeface spinner, the default buttons, the saved settings,
 * the color spinner and the size seek bar in that order. Selection listeners write back into the
 * package-visible fields. The Save menu item passes fontSize, fontName and selectedFont to the
 * registered OnFontSavedListener and pops the back stack.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.ui.FlagHolder;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.ui.layout.FragmentWithBg;

import java.util.Arrays;
import java.util.List;

import core.common.base.theme.ColorSchemeDefaults;
import core.terminal.engine.colors.ColorSchemes;

public class FontSettingsFragment extends FragmentWithBg implements ConnectionListener {

    private AppPreferences preferenceStore;
    private Spinner typefaceSpinner;
    private SeekBar fontSizeSeekBar;
    private OnFontSavedListener fontSavedListener;
    /**
     * Read from the arguments in onCreate. It decides whether the typeface row is shown and which
     * title resource is returned.
     */
    private boolean isInSettings;

    // When set, the font size controls are hidden.
    private boolean hideFontSize;
    private View fontSizeLabel;
    private View fontSizeLayout;

    private Spinner colorSchemeSpinner;
    TextView terminalPreview;
    View defaultColorButton;
    View defaultFontButton;

    /**
     * Passed to the save listener as the color scheme name. When non-empty, it outranks
     * colorScheme for the color spinner's starting position.
     */
    String fontName;
    /**
     * When still null at view creation, loadSavedSettings fills this from preferences and hides
     * both default buttons.
     */
    String colorScheme;
    /**
     * Placeholder until loadSavedSettings replaces it with the stored font's display name and
     * asset path.
     */
    FontInfo selectedFont = new FontInfo("fonts/SourceCodePro-Medium.ttf",
                                         "fonts/SourceCodePro-Medium.ttf");
    /**
     * A null value, or one outside 2..72, makes the seek bar start from defaultFontSize instead.
     */
    Integer fontSize;
    /**
     * Unboxed when the seek bar falls back to it, so it must be set by the caller or by
     * loadSavedSettings before initFontSizeSeekBar runs.
     */
    Integer defaultFontSize;
    private void initTypefaceSpinner(final View parent) {
        // FontArray holds display names and FontValues holds asset paths in the same order, so one
        // index links a name to its path.
        List<String> keys = Arrays.asList(
                getActivity().getResources().getStringArray(R.array.FontArray));
        final List<String> values = Arrays.asList(
                getActivity().getResources().getStringArray(R.array.FontValues));

        typefaceSpinner = (Spinner) parent.findViewById(R.id.choose_typeface_spinner);
        ArrayAdapter<String> typefaceAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.headerspiner, getActivity().getResources().getStringArray(R.array.FontArray));
        typefaceAdapter.setDropDownViewResource(R.layout.simple_list_item);

        typefaceSpinner.setAdapter(typefaceAdapter);
        // Select the font saved in settings
        String font = preferenceStore.getString("fontTerminal", "fonts/SourceCodePro-Medium.ttf");
        // The adapter lists FontArray in FontValues order, so the path's index in FontValues is
        // also its spinner position.
        typefaceSpinner.setSelection(findFontIndex(font));

        // Set font change listener
        FontSelectedListener fontListener = new FontSelectedListener(this, values, keys);
        typefaceSpinner.setOnItemSelectedListener(fontListener);
    }

    private int findFontIndex( String v) {
        // Per List.indexOf, this gives -1 when the path is not in FontValues.
        return Arrays.asList(getResources().getStringArray(R.array.FontValues)).indexOf(v);
    }

    private void initColorSchemeSpinner(View parent) {
        List<String> colorSchemes = ColorSchemes.NAMES;

        colorSchemeSpinner = (Spinner) parent.findViewById(R.id.choose_color_scheme_spinner);
        ArrayAdapter<String> colorSchemeAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.headerspiner,
                colorSchemes);

        colorSchemeAdapter.setDropDownViewResource(R.layout.simple_list_item);
        colorSchemeSpinner.setAdapter(colorSchemeAdapter);
        colorSchemeSpinner.setSelection(findSelectedIndex(colorSchemes));

        ColorSelectedListener colorListener = new ColorSelectedListener(this);
        colorSchemeSpinner.setOnItemSelectedListener(colorListener);
    }

    public void resetColorSchemeSelection(View targetView) {
        List<String> colorSchemes = ColorSchemes.NAMES;
        // Moves the spinner back to the caller-supplied scheme. The color listener then reacts as
        // it would to a user pick.
        colorSchemeSpinner.setSelection(colorSchemes.indexOf(this.colorScheme));
    }


    private int findSelectedIndex(List<String> colorSchemes) {
        // Picks colorScheme's position, but a non-empty fontName overrides it. With colorScheme
        // "A" and fontName "B", the index of "B" is used. Either lookup yields -1 when the name is
        // not in NAMES.
        int scheme_index = colorSchemes.indexOf(this.colorScheme);

        if (!TextUtils.isEmpty(fontName)){
            scheme_index = colorSchemes.indexOf(fontName);
        }

        return scheme_index;
    }

    private void initDefaultButtons(View parent) {
        initDefaultColorButton(parent);
        initDefaultFontButton(parent);
    }

    private void initFontSizeSeekBar(View parent) {
        fontSizeSeekBar = (SeekBar) parent.findViewById(R.id.font_size_seek_bar);
        final TextView fontSize = (TextView) parent.findViewById(R.id.choose_font_size);

        fontSizeLabel =  parent.findViewById(R.id.font_size_label);
        fontSizeLayout = parent.findViewById(R.id.font_size_layout);

        // Progress 0..70 maps to sizes 2..72 by adding 2; size 14 is stored as progress 12.
        fontSizeSeekBar.setMax(70);
        if (this.fontSize != null && this.fontSize >= 2 && this.fontSize <= 72){
            fontSizeSeekBar.setProgress(this.fontSize - 2);
            fontSize.setText(String.valueOf(this.fontSize));
            terminalPreview.setTextSize(this.fontSize);
        } else {
            fontSizeSeekBar.setProgress(defaultFontSize - 2);
            fontSize.setText(String.valueOf(defaultFontSize));
            terminalPreview.setTextSize(defaultFontSize);
        }

        // Both views must exist in the layout, and setHideFontSize must be called before the view
        // is created.
        if (hideFontSize && fontSizeLabel != null && fontSizeLayout != null) {
            fontSizeLabel.setVisibility(View.GONE);
            fontSizeLayout.setVisibility(View.GONE);
        }

        // The listener receives the size label, so the label can follow seek bar changes.
        TextSizeChangeListener fontSizeListener = new TextSizeChangeListener(this, fontSize);
        fontSizeSeekBar.setOnSeekBarChangeListener(fontSizeListener);

    }

    private void initDefaultColorButton(View parent) {
        defaultColorButton =  parent.findViewById(R.id.buttonDefaultColor);
        defaultColorButton.setOnClickListener(new FirstButtonClickListener(this));

        // Enabled only when fontName is set and differs from colorScheme; otherwise the button
        // keeps its layout state.
        if (fontName != null && !fontName.equals(colorScheme)){
            defaultColorButton.setEnabled(true);
        }
    }

    private void initDefaultFontButton(View parent) {
        defaultFontButton =  parent.findViewById(R.id.buttonDefaultFont);
        defaultFontButton.setOnClickListener(new SecondButtonClickListener(this));

        // Integer.equals compares values, so a caller size equal to the default leaves the button
        // in its layout state.
        if (this.fontSize != null && !this.fontSize.equals(defaultFontSize)){
            defaultFontButton.setEnabled(true);
        }

    }

    public void resetFontSize(View targetView) {
        // SeekBar.setProgress notifies the change listener, so the label and preview follow
        // through that listener.
        fontSizeSeekBar.setProgress(defaultFontSize - 2);
    }

    /**
     * The flag is read back from the arguments in onCreate().
     */
    public static FontSettingsFragment newInstance(boolean isInSettings) {
        Bundle args = new Bundle();
        args.putBoolean("is_in_settings", isInSettings);

        FontSettingsFragment fragment = new FontSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu adds the Save item.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            isInSettings = getArguments().getBoolean("is_in_settings", false);
        }
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }
    public void setDefaultFontSize(Integer defaultFontSize) {
        this.defaultFontSize = defaultFontSize;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.save){
            // setFontSavedListener must have been called before Save is pressed, since the
            // listener is used without a null check.
            fontSavedListener.onFontSaved(fontSize, fontName, selectedFont);
            getFragmentManager().popBackStack();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.editor_menu, menu);

        // Takes the first item of editor_menu and sets its icon alpha from a resource value.
        MenuItem menuItem = menu.getItem(0);
        menuItem.getIcon().setAlpha(getActivity().getResources().getInteger(R.integer.save_item_alpha_100));
        ThemeUtils.tintMenuItems(menu, false);
    }

    @Override
    public int getTitleResId() {
        return isInSettings?
                R.string.font_settings_dialog_title :
                R.string.color_settings_dialog_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Must be assigned before the init steps below, because they read preferences.
        preferenceStore = TermiusStorage.getInstance().getPreferences();
        View parent = inflater.inflate(R.layout.font_settings_dialog, container, false);
        terminalPreview = (TextView) parent.findViewById(R.id.terminal_preview);
        terminalPreview.setTextIsSelectable(true);

        // The typeface row appears only when opened from settings; otherwise typefaceSpinner stays
        // null.
        if (!isInSettings) {
            View holder = parent.findViewById(R.id.typefaceLayout);
            holder.setVisibility(View.GONE);
        } else {
            initTypefaceSpinner(parent);
        }

        // The default buttons are set up before loadSavedSettings, which may hide them.
        // loadSavedSettings runs before the color spinner and seek bar, because it may fill the
        // colorScheme and defaultFontSize they read.
        initDefaultButtons(parent);

        loadSavedSettings();

        initColorSchemeSpinner(parent);

        initFontSizeSeekBar(parent);

        // Posts false while this screen is open; onDestroyView() posts true to undo it.
        EventBus.getInstance().post(new FlagHolder(false));

        return wrapWithBackground(parent);
    }

    public void setFontSavedListener(OnFontSavedListener onFontSavedListener) {
        this.fontSavedListener = onFontSavedListener;
    }

    private void loadSavedSettings() {
        // Maps the stored font path to its display name through the parallel arrays. It loads a
        // typeface from assets only for a non-default path; for the default path the preview keeps
        // its current typeface.
        final List<String> keys = Arrays.asList(
                getActivity().getResources().getStringArray(R.array.FontArray));

        String font = preferenceStore.getString("fontTerminal", "fonts/SourceCodePro-Medium.ttf");
        selectedFont = new FontInfo(keys.get(findFontIndex(font)), font);
        Typeface tf = null;
        if (!selectedFont.path.equals("fonts/SourceCodePro-Medium.ttf"))
            tf = Typeface.createFromAsset(getActivity().getAssets(), selectedFont.path);

        if (tf != null) {
            terminalPreview.setTypeface(tf);
        }

        // A null colorScheme means the caller supplied no values, so both default buttons are
        // hidden and the scheme and default size come from preferences.
        if (this.colorScheme == null) {
            defaultColorButton.setVisibility(View.GONE);
            defaultFontButton.setVisibility(View.GONE);

            this.colorScheme = preferenceStore.getString("color_scheme_settings", ColorSchemeDefaults.getDefaultName());
            // The size is stored as a string; a non-numeric value falls back to 8.
            String defaultFontSize = preferenceStore.getString("fontSize", "8");
            try{
                this.defaultFontSize = Integer.parseInt(defaultFontSize);
            } catch (NumberFormatException e){
                this.defaultFontSize = Integer.parseInt("8");
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().post(new FlagHolder(true));
    }

    public void setHideFontSize(boolean hideFontSize) {
        this.hideFontSize = hideFontSize;
    }

    public interface OnFontSavedListener {
        /**
         * The second argument receives fontName from the Save handler.
         */
        void onFontSaved(Integer fontSizeName, String colorSchemeName, FontInfo fontInfo);
    }

    /**
     * Pairs a font's display name with its asset path; the constructor takes the name first.
     */
    public static class FontInfo{
        public String name;
        public String path;

        public FontInfo(String keys, String values) {
            this.name = keys;
            this.path = values;
        }
    }


}
