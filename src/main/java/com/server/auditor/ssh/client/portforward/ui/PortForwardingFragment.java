/*
 * Edits one port-forwarding rule: create mode when no rule arrives in the arguments, update mode
 * otherwise. The form state lives in PortForwardingViewModel. Text watchers push each edit into
 * the view model, updateFields copies the view model back into the views, and the rule type chosen
 * from a popup menu decides which fields are shown and validated. Saving validates the form,
 * builds a RuleDBModel, writes it through the rule API adapter, starts a full sync and pops the
 * back stack. onCreate must build the view model and host picker before onCreateView uses them.
 */
package com.server.auditor.ssh.client.portforward.ui;

import android.content.res.Configuration;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProviders;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.editor.AbstractEditorFragment;
import com.server.auditor.ssh.client.groups.BaseListFragment;
import com.server.auditor.ssh.client.navigation.groups.picker.ActionModeHelper;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.viewmodel.PortForwardingViewModel;
import com.server.auditor.ssh.client.utils.ConnectionUri;
import com.server.auditor.ssh.client.utils.PopupMenuHelper;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.animation.SlideAnimationHelper;
import com.server.auditor.ssh.client.widget.UnsyncedBottomSheet;
import com.server.auditor.ssh.client.widget.validation.TextFieldValidator;

import java.net.URI;

public class PortForwardingFragment extends AbstractEditorFragment implements ConnectionListener {

    /**
     * Fallback for a missing or non-positive port in positiveOrDefault, so such ports are saved as
     * 0.
     */
    private static final Integer DEFAULT_ID = 0;

    private static final String BUNDLE_KEY = "bundle_pf_key";
    /**
     * These strings are compared against viewModel.getType() and stored on the rule as its type,
     * so the same values must be used everywhere the type is read or set.
     */
    private static final String LOCAL_RULE_TYPE = "Local Rule";
    private static final String REMOTE_RULE_TYPE = "Remote Rule";
    private static final String DYNAMIC_RULE_TYPE = "Dynamic Rule";

    private View ruleLabelLayout;
    private View ruleLabelTitle;
    private View ruleTypeLayout;
    private View ruleTypeTitle;
    private LinearLayout boundAddressLayout;
    private LinearLayout helpLayout;
    private LinearLayout parentLayout;
    private LinearLayout destinationPortLayout;

    private MaterialEditText localPortEdit;
    private MaterialEditText remotePortEdit;
    private MaterialEditText hostEdit;
    private MaterialEditText boundAddressEdit;
    private MaterialEditText labelEdit;

    private TextFieldValidator localPortField;
    private TextFieldValidator remotePortField;
    private TextFieldValidator hostField;
    private TextFieldValidator boundAddressField;
    private TextFieldValidator labelField;

    /**
     * Package-visible so the pre-draw listeners can reach these images and refit their height.
     */
    SimpleDraweeView boundAddressImage;
    SimpleDraweeView helpImage;

    private ActionModeHelper hostPicker;
    private PopupMenuHelper popupMenu;
    private View ruleTypeAbout;
    private TextInputLayout hostnameInputLayout;
    private TextView localHostText;
    private TextView ruleTypeValue;
    private ImageView advancedIcon;

    /**
     * Null in create mode until the first successful save. From then on getTitleResId and
     * buildRuleModel treat the fragment as editing this rule.
     */
    private RuleDBModel rule;

    private PortForwardingViewModel viewModel;

    public PortForwardingFragment() {
    }

    /**
     * @param rule if null, we are in create mode otherwise in update mode
     */
    public static PortForwardingFragment newInstance(RuleDBModel rule) {
        PortForwardingFragment fragment = new PortForwardingFragment();
        // Arguments are set only for an existing rule, so onCreate's containsKey check is what
        // tells the two modes apart.
        if (rule != null) {
            Bundle extras = new Bundle();
            extras.putParcelable(BUNDLE_KEY, rule);
            fragment.setArguments(extras);
        }

        return fragment;
    }

    public static void setRuleTypeImage(final SimpleDraweeView image, String ruleType) {
        // Any type other than the dynamic and remote strings, including an unknown one, falls
        // through to the local image.
        switch (ruleType) {
            case DYNAMIC_RULE_TYPE:
                image.setActualImageResource(R.drawable.pf_help_dynamic);
                break;
            case REMOTE_RULE_TYPE:
                image.setActualImageResource(R.drawable.pf_help_remote);
                break;
            default:
                //local rule
                image.setActualImageResource(R.drawable.pf_help_local);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.port_forwarding_create_fragment,
                container, false);

        // Setup host picker
        hostPicker.attachTo((ViewGroup) view.findViewById(R.id.host_picker_root));
        // Runs after the picker is attached and before the fields are built, because it only reads
        // the view model's host id.
        loadSelectedHost();

        // initViews and initEditFields must run before updateFields and the observer, which write
        // into the views these two look up.
        initViews(view);
        setupAboutClick();
        initEditFields(view);
        // Bound to the view lifecycle, so updates stop when the view is destroyed even if the
        // fragment stays alive.
        viewModel.getState().observe(getViewLifecycleOwner(), new PortForwardingObserver(this));
        updateFields();

        return inflateLayoutWithTopMargin(view, R.layout.base_scroll_fragment_with_bg, R.dimen.layout_util_no_top_margin);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The unsynced item is added only while storage reports unsynced data, so
        // onOptionsItemSelected only sees it in that state.
        if (TermiusStorage.getInstance().hasUnsyncedData()) {
            inflater.inflate(R.menu.unsynced_menu, menu);
        }
        ThemeUtils.tintMenuItems(menu, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.unsynced_data:
                // The sheet title is the unsynced_title format filled with "rule". The icon then
                // switches to the attention drawable, dimmed to the save_item_alpha_50 value.
                String unsynced = getString(R.string.unsynced_title);
                new UnsyncedBottomSheet(getActivity(), String.format(unsynced, "rule"), item).show();
                item.setIcon(R.drawable.ic_unsynced_attention);
                item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showRuleTypeMenu(View view) {
        // The popup is anchored to the rule type title, not to the view passed in.
        popupMenu.show(R.menu.pf_rule_type_popup_menu, ruleTypeTitle,
                createRuleTypeMenuListener());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same view model and its form state are returned across
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(PortForwardingViewModel.class);
        if (getArguments() != null && getArguments().containsKey(BUNDLE_KEY)) {
            rule = getArguments().getParcelable(BUNDLE_KEY);
            // The rule is copied into the view model here, so updateFields shows its values in
            // edit mode.
            viewModel.setRule(rule);
        }
        // Must run in onCreate, since onCreateView calls attachTo on this picker.
        createHostPicker();
    }

    @Override
    protected void saveEditor() {
        try {
            // Invalid input only shows field errors and toasts and returns, leaving the screen
            // open.
            if (!isFormValid()) {
                return;
            }
            if (rule == null) {
                // create new rule
                RuleDBModel newRule = buildRuleModel();
                // An id below 1 is treated as a failed insert. It is rethrown as
                // SQLiteConstraintException so it ends in the same "already exists" toast as a
                // real constraint clash.
                long newId = App.getInstance().getRuleApiAdapter().postItem(newRule);
                if (newId < 1) {
                    throw new SQLiteConstraintException();
                }
                // The new id is stored and the rule kept, so a later save from this fragment takes
                // the update path.
                newRule.setIdInDatabase(newId);
                rule = newRule;
                App.getInstance().getSyncServiceHelper().startFullSync();

                getParentFragmentManager().popBackStack();
            } else {
                // edit exist rule
                rule = buildRuleModel();
                long id = rule.getIdInDatabase();
                // Any running forwarding session with this rule's id is disconnected before the
                // update is written. Integer and long compare here by numeric value.
                for (Integer pfId : SessionManager.getInstance().getPFSessionsIds()) {
                    // if live, disconnect
                    if (pfId == id) {
                        SessionManager.getInstance().disconnectPFSession(id);
                    }
                }

                long updatedId = App.getInstance().getRuleApiAdapter().putItem(rule);
                // As with posting, an id below 1 counts as a failure and leads to the
                // duplicate-rule toast.
                if (updatedId < 1) {
                    throw new SQLiteConstraintException();
                }
                App.getInstance().getSyncServiceHelper().startFullSync();

                getParentFragmentManager().popBackStack();
            }
        } catch (SQLiteConstraintException e) {
            showToast(R.string.toast_this_rule_has_already_existed);
        }
    }

    private void updateFields() {
        // Each view is rebuilt from the view model, so this can be called after any state change.
        // A dynamic rule hides the destination host and port and relabels the local port.
        final String ruleType = viewModel.getType();

        setRuleTypeImage(helpImage, ruleType);

        ruleTypeValue.setText(viewModel.getType());
        localPortEdit.setHint(getString(ruleType.equals(DYNAMIC_RULE_TYPE) ? R.string.hint_pf_dynamic_local : R.string.hint_local_port));
        localPortEdit.setFloatingLabelText(getString(ruleType.equals(DYNAMIC_RULE_TYPE) ? R.string.port : R.string.port_from));
        localPortEdit.setText(viewModel.getLocalPortText());

        hostnameInputLayout.setVisibility(ruleType.equals(DYNAMIC_RULE_TYPE) ? View.GONE : View.VISIBLE);
        hostnameInputLayout.getEditText().setText(viewModel.getHost());

        localHostText.setText(getString(ruleType.equals(DYNAMIC_RULE_TYPE) ? R.string.dynamic_host : R.string.host_from));

        destinationPortLayout.setVisibility(ruleType.equals(DYNAMIC_RULE_TYPE) ? View.GONE : View.VISIBLE);

        remotePortEdit.setHint(getString(R.string.hint_dest_port));
        remotePortEdit.setFloatingLabelText(getString(R.string.port_to));
        remotePortEdit.setText(viewModel.getRemotePortText());

        boundAddressEdit.setText(viewModel.getBoundAddress());
        labelEdit.setText(viewModel.getLabel());
    }

    /**
     * Fit the height of the imageView corresponds to it width
     *
     * @param target       the view want to fit the height
     * @param defaultWidth the height of the target at a reference width of 1200
     * @return fitted height
     */
    int fitViewHeight(final View target, final float defaultWidth) {
        Rect rectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        // On tablets the width is fixed at 550 dp in pixels; on phones it is the visible frame's
        // right edge. For example, a 1080 px phone with defaultWidth 800 gives 800 × 1080 / 1200 =
        // 720. A tablet at density 2 gives 1100 px, so the height is 800 × 1100 / 1200, truncated
        // to 733.
        int currentWidth = getResources().getBoolean(R.bool.isTablet) ?
                (int) (550 * getResources().getDisplayMetrics().density) :
                rectangle.right;

        ViewGroup.LayoutParams params = target.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (int) (defaultWidth * (currentWidth / 1200f));
        target.setLayoutParams(params);

        return params.height;
    }

    private int positiveOrDefault(Integer port) {
        // Null, zero and negative ports become 0; for example −5 becomes 0 and 8080 stays 8080.
        if (port == null || port <= 0) {
            return DEFAULT_ID;
        }
        return port;
    }

    private void initViews(View view) {
        // The popup helper is created here, so showRuleTypeMenu only works after the view is
        // built.
        popupMenu = new PopupMenuHelper(getContext());

        ruleLabelLayout = view.findViewById(R.id.rule_label_layout);
        ruleLabelTitle = view.findViewById(R.id.rule_label_title);

        ruleTypeLayout = view.findViewById(R.id.rule_type_layout);
        ruleTypeTitle = view.findViewById(R.id.rule_type_title);

        boundAddressLayout = (LinearLayout) view.findViewById(R.id.bound_address_layout);
        helpLayout = (LinearLayout) view.findViewById(R.id.pf_under_help);
        parentLayout = (LinearLayout) view.findViewById(R.id.pf_parent_layout);
        boundAddressImage = (SimpleDraweeView) view.findViewById(R.id.pf_help_bound_address_imgage_view);
        helpImage = (SimpleDraweeView) view.findViewById(R.id.pf_help_image_view);
        ruleTypeAbout = view.findViewById(R.id.pf_rule_type_about);
        destinationPortLayout = (LinearLayout) view.findViewById(R.id.layoutDestinationPort);
        hostnameInputLayout = (TextInputLayout) view.findViewById(R.id.hostname_input_layout);
        localHostText = (TextView) view.findViewById(R.id.tvLocalHost);
        ruleTypeValue = (TextView) view.findViewById(R.id.rule_type_value);
        advancedIcon = (ImageView) view.findViewById(R.id.advanced_text_view);
        advancedIcon.setOnClickListener(new AdvancedClickListener(this));
        ruleTypeLayout.setOnClickListener(createRuleTypeClickListener());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Visible help images are hidden because their heights were fitted to the old width. The
        // next toggle fits them again.
        if (boundAddressImage.isShown()) {
            boundAddressImage.setVisibility(View.GONE);
        }
        if (helpImage.isShown()) {
            helpImage.setVisibility(View.GONE);
        }
    }

    private void setupAboutClick() {
        ruleTypeAbout.setOnClickListener(new AboutClickListener(this));
    }

    private boolean isFormValid() {
        // A missing host id fails at once with a toast, and no field is checked.
        if (viewModel.getHostId() == null) {
            showToast(R.string.toast_incorrect_chosen_host);
            return false;
        }

        // Each check pairs a validator with an error string, so a failed check shows that string
        // on its field.
        RequiredFieldValidator requiredFieldValidator = new RequiredFieldValidator(this);
        PortNumberValidator portNumberValidator = new PortNumberValidator(this);

        // host errors are shown, but they do not decide the result
        if (!viewModel.getType().equals(DYNAMIC_RULE_TYPE)
                && hostField.validateResource(R.string.required_field, requiredFieldValidator)) {
            hostField.validateResource(R.string.error_incorrect_format, FormatValidator.INSTANCE);
        }

        // The && stops at the first failed check, so a field shows only one error at a time.
        boolean ok = localPortField.validateResource(R.string.required_field, requiredFieldValidator)
                && localPortField.validateResource(R.string.error_incorrect_port, portNumberValidator);

        if (!viewModel.getType().equals(DYNAMIC_RULE_TYPE)) {
            // Each field is validated in its own statement before being combined, so every field
            // gets its error shown even after an earlier field failed. Dynamic rules skip the
            // remote port, and remote rules skip the bound address.
            boolean isRemotePortValid = remotePortField.validateResource(R.string.required_field, requiredFieldValidator)
                    && remotePortField.validateResource(R.string.error_incorrect_port, portNumberValidator);
            ok = isRemotePortValid && ok;
        }

        if (!viewModel.getType().equals(REMOTE_RULE_TYPE)) {
            boolean isBoundValid = boundAddressField.validateResource(R.string.error_incorrect_format, new BoundAddressFormatValidator(this));
            ok = isBoundValid && ok;
        }

        return ok;
    }

    private boolean isFormValidSilently() {
        // Same rules as isFormValid, but through validate without error strings, so nothing is
        // shown to the user.
        if (viewModel.getHostId() == null) {
            return false;
        }

        RequiredValueValidator requiredValueValidator = new RequiredValueValidator(this);
        PortRangeValidator portRangeValidator = new PortRangeValidator(this);

        // As in isFormValid, the host results do not decide the outcome.
        if (!viewModel.getType().equals(DYNAMIC_RULE_TYPE) && hostField.validate(requiredValueValidator)) {
            hostField.validate(EmptyValidator.INSTANCE);
        }

        boolean ok = localPortField.validate(requiredValueValidator)
                && localPortField.validate(portRangeValidator);

        if (!viewModel.getType().equals(DYNAMIC_RULE_TYPE)) {
            boolean isRemotePortValidSilently = remotePortField.validate(requiredValueValidator)
                    && remotePortField.validate(portRangeValidator);
            ok = isRemotePortValidSilently && ok;
        }

        if (!viewModel.getType().equals(REMOTE_RULE_TYPE)) {
            boolean isBoundValidSilently = boundAddressField.validate(new BoundAddressValidator(this));
            ok = isBoundValidSilently && ok;
        }

        return ok;
    }

    private void initEditFields(View view) {
        localPortEdit = (MaterialEditText) view.findViewById(R.id.editForLPort);
        remotePortEdit = (MaterialEditText) view.findViewById(R.id.editForRPort);
        hostEdit = (MaterialEditText) view.findViewById(R.id.editForHost);
        boundAddressEdit = (MaterialEditText) view.findViewById(R.id.editForBoundAddress);
        labelEdit = (MaterialEditText) view.findViewById(R.id.editForLabel);

        // Each validator wraps one edit text, so validation reads the current text of that field.
        localPortField = new TextFieldValidator(localPortEdit);
        remotePortField = new TextFieldValidator(remotePortEdit);
        hostField = new TextFieldValidator(hostEdit);
        boundAddressField = new TextFieldValidator(boundAddressEdit);
        labelField = new TextFieldValidator(labelEdit);
    }

    private void createHostPicker() {
        // The listener gets this fragment so host choices come back through selectHost.
        hostPicker = new ActionModeHelper(getActivity(),
                getParentFragmentManager(), R.id.content_frame, BaseListFragment.ViewMode.PortForwarding,
                new ActionModeListener(this));
    }

    private void loadSelectedHost() {
        // A host is looked up and shown in the picker only when the view model already has an id,
        // as in edit mode.
        if (viewModel.getHostId() != null) {
            Host host = App.getInstance().getHostsDBAdapter().getApplicationModel(viewModel.getHostId());
            hostPicker.setSelectedHost(host);
        }
    }

    public boolean hasNoHostSelected() {
        // Reads the picker's own state, not the view model's host id.
        return !hostPicker.isHostSelected();
    }

    private void showToast(int textResourceId) {
        Toast.makeText(getActivity(), textResourceId, Toast.LENGTH_SHORT).show();
    }

    public void selectHost(final Host host) {
        // A null host clears the id, which makes isFormValid fail with the host toast.
        if (host != null) {
            viewModel.setHostId(Long.valueOf(host.getId()));
        } else {
            viewModel.setHostId(null);
        }
        // The options menu is rebuilt so it reflects the new host choice.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void setupListeners() {
        // One watcher per field, each telling its field apart by identity in onTextChanged.
        localPortEdit.addTextChangedListener(new FieldTextWatcher(localPortEdit));
        remotePortEdit.addTextChangedListener(new FieldTextWatcher(remotePortEdit));
        hostEdit.addTextChangedListener(new FieldTextWatcher(hostEdit));
        boundAddressEdit.addTextChangedListener(new FieldTextWatcher((boundAddressEdit)));
        labelEdit.addTextChangedListener(new FieldTextWatcher(labelEdit));
    }

    private PopupMenu.OnMenuItemClickListener createRuleTypeMenuListener() {
        return new RuleTypeMenuListener(this);
    }

    private String orLocalhost(String address) {
        if (!TextUtils.isEmpty(address)) {
            return address;
        } else {
            return "127.0.0.1";
        }
    }

    private RuleDBModel buildRuleModel() {
        // Calling getHostId().intValue() below needs a non-null host id, which isFormValid checks
        // before saving.
        int LPort = positiveOrDefault(viewModel.getLocalPort());
        int RPort = positiveOrDefault(viewModel.getRemotePort());
        String host = orLocalhost(viewModel.getHost());
        String boundAddress = orLocalhost(viewModel.getBoundAddress());
        String label = viewModel.getLabel();

        if (rule != null) {
            rule.setType(viewModel.getType());
            rule.setHostId(viewModel.getHostId().intValue());
            rule.setLocalPort(LPort);
            // For a dynamic rule the host and remote port are left as they were on the existing
            // rule.
            if (!viewModel.getType().equals(DYNAMIC_RULE_TYPE)) {
                rule.setHost(host);
                rule.setRemotePort(RPort);
            }
            rule.setBoundAddress(boundAddress);
            rule.setLabel(label);
            return rule;
        } else {
            // In create mode the localhost defaults are written back into the view model, then the
            // view model builds the new rule.
            viewModel.setHost(host);
            viewModel.setBoundAddress(boundAddress);
            return viewModel.buildRule();
        }
    }

    // whether the host can be parsed into an ssh URI
    static boolean isHostValid(String host) {
        // The user and port are fixed, so the result depends on the host text alone.
        return ConnectionUri.sshUri("root", host, Integer.valueOf(22)) != null;
    }

    // whether the host can be parsed into an ssh URI
    static boolean isHostAcceptable(String host) {
        return ConnectionUri.sshUri("root", host, Integer.valueOf(22)) != null;
    }

    public boolean isBoundAddressValid(final String boundAddress) {
        // Checks the view model's bound address after the localhost fallback. The literal "*"
        // passes without the URI check.
        String checkingBoundAddress = orLocalhost(viewModel.getBoundAddress());
        URI checkingUri = ConnectionUri.sshUri("root", checkingBoundAddress,
                Integer.valueOf(22));
        return "*".equals(checkingBoundAddress) || checkingUri != null;
    }

    public boolean isBoundAddressAcceptable(final String boundAddress) {
        String checkingBoundAddress = orLocalhost(viewModel.getBoundAddress());
        URI checkingUri = ConnectionUri.sshUri("root", checkingBoundAddress,
                Integer.valueOf(22));
        return "*".equals(checkingBoundAddress) || checkingUri != null;
    }

    private View.OnClickListener createRuleTypeClickListener() {
        return new RuleTypeClickListener(this);
    }

    @Override
    public int getTitleResId() {
        // Follows rule, so after the first successful save the title switches to edit.
        if (rule == null) {
            return R.string.create_new_rule;
        } else {
            return R.string.edit_pf_rule;
        }
    }

    public boolean updateSaveIcon(MenuItem item) {
        // Handles the rule-type popup choice by setting the type in the view model and the
        // matching help image. Any other item id changes nothing but still returns true.
        switch (item.getItemId()) {
            case R.id.local_rule_type:
                viewModel.setType(LOCAL_RULE_TYPE);
                setRuleTypeImage(helpImage, LOCAL_RULE_TYPE);
                break;
            case R.id.remote_rule_type:
                viewModel.setType(REMOTE_RULE_TYPE);
                setRuleTypeImage(helpImage, REMOTE_RULE_TYPE);
                break;
            case R.id.dynamic_rule_type:
                viewModel.setType(DYNAMIC_RULE_TYPE);
                setRuleTypeImage(helpImage, DYNAMIC_RULE_TYPE);
                break;
        }
        return true;
    }

    @Override
    public boolean isInputEmpty() {
        // Reports input as empty whenever the form would not pass the silent validation, including
        // when no host is chosen.
        return !isFormValidSilently();
    }

    public void refreshOnChange(String currentValue) {
        // Rebuilds every field from the view model, whatever the changed value was.
        updateFields();
    }

    public void toggleHelp() {
        // The height is fitted before the animation, so both directions use the current width;
        // each slide lasts 500 ms.
        final int fittedHeight = fitViewHeight(helpImage, 800);
        if (helpImage.isShown()) {
            SlideAnimationHelper.slideUpWithHeight(helpImage, helpLayout, parentLayout, fittedHeight, 500L);
        } else {
            SlideAnimationHelper.slideDownWithHeight(helpImage, helpLayout, parentLayout, fittedHeight, 500L);

            // Only when opening: the listener fits the height again on the next draw and then
            // removes itself.
            helpImage.getViewTreeObserver().addOnPreDrawListener(new DetailImagePreDrawListener(this));
        }
    }

    public void toggleBoundAddressHelp() {
        // The image and a one-shot pre-draw listener are set on every toggle, whether it opens or
        // closes.
        boundAddressImage.setActualImageResource(R.drawable.pf_help_bound_address);
        boundAddressImage.getViewTreeObserver().addOnPreDrawListener(new BoundAddressPreDrawListener(this));
        final int fittedHeight = fitViewHeight(boundAddressImage, 430);
        if (boundAddressImage.isShown()) {
            SlideAnimationHelper.slideUpWithHeight(boundAddressImage, boundAddressLayout, parentLayout, fittedHeight, 500L);
        } else {
            SlideAnimationHelper.slideDownWithHeight(boundAddressImage, boundAddressLayout, parentLayout, fittedHeight, 500L);
        }
    }

    public void onHelpClick(View view) {
        toggleHelp();
    }

    public void onBoundAddressHelpClick(View view) {
        toggleBoundAddressHelp();
    }

    /**
     * Keeps the view model in step with the edit texts, one watcher per field.
     */
    private class FieldTextWatcher implements TextWatcher {

        private View watchedView;

        /**
         * @param watchedView The view with text
         */
        private FieldTextWatcher(View watchedView) {
            this.watchedView = watchedView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke rebuilds the options menu so it can reflect the new input.
            getActivity().invalidateOptionsMenu();
            if (watchedView == localPortEdit) {
                // Cleared port text, or text too long for a port (refused by the port check), leaves
                // the view model's previous port in place.
                if (!TextUtils.isEmpty(localPortEdit.getText()) && localPortEdit.length() <= 5)
                    viewModel.setLocalPort(Integer.valueOf(Integer.parseInt(localPortEdit.getText().toString())));
            } else if (watchedView == remotePortEdit) {
                // Same guard as the local port: empty text or text longer than five characters
                // leaves the stored port unchanged.
                if (!TextUtils.isEmpty(remotePortEdit.getText()) && remotePortEdit.length() <= 5)
                    viewModel.setRemotePort(Integer.parseInt(remotePortEdit.getText().toString()));
            } else if (watchedView == hostEdit) {
                // Text fields are copied as typed, including empty text; localhost defaults are
                // applied only when saving.
                viewModel.setHost(hostEdit.getText().toString());
            } else if (watchedView == boundAddressEdit) {
                viewModel.setBoundAddress(boundAddressEdit.getText().toString());
            } else if (watchedView == labelEdit) {
                viewModel.setLabel(labelEdit.getText().toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
