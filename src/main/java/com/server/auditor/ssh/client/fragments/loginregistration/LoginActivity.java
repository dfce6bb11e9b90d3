/*
 * Host activity for the login and registration screens. onCreate reads the intent action, an
 * optional future_type and a stored purchase token and subscription SKU. setupToolbar and
 * setupFragment then branch on the same facts. The login action shows LoginFragment. Otherwise, an
 * authorized user with both purchase values stored has the subscription updated and the activity
 * finishes. Any other case shows a trial or a plain RegistrationFragment. The activity stays
 * registered on the app EventBus for its lifetime, so a RegistrationFailedEvent can replace the
 * registration screen with a login screen prefilled with the email.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends SshBaseFragmentActivity {

    private String action;
    private Integer futureType;
    private ActionBar actionBar;
    private LoginViewModel viewModel;
    private String purchaseToken;
    private String subscriptionSku;
    private BaseLoginFragment fragment;

    @Override
    protected void setContentLayout(int contentLayoutResId) {
        // The given layout is inflated into content_frame inside a shared toolbar container.
        // flattenLayout then receives the root view and that container.
        setContentView(R.layout.login_flat_toolbar_scroll_activity_container);
        ViewGroup contentContainer = (ViewGroup) findViewById(R.id.content_frame);
        View.inflate(this, contentLayoutResId, contentContainer);
        flattenLayout(findViewById(R.id.rootContentView), contentContainer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the fragment chosen in setupFragment after the superclass has
        // handled them.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_container);
        // Registered here and unregistered in onDestroy, so onRegistrationFaild receives events
        // for as long as the activity exists.
        EventBus.getInstance().register(this);
        viewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getAction();
            if (intent.hasExtra("future_type")) {
                // Set only when the extra is present; otherwise futureType stays null and
                // RegistrationFragment keeps its own default. The 109 here applies only when the
                // extra exists but is not an int.
                futureType = intent.getIntExtra("future_type", 109);
            }
        }
        // The empty-string defaults make the TextUtils.isEmpty checks treat a missing key the same
        // as an empty value.
        purchaseToken = TermiusStorage.getInstance().getPreferences().getString("sa_pro_purchase_tooken", "");
        subscriptionSku = TermiusStorage.getInstance().getPreferences().getString("sa_pro_subscription_sku", "");
        setupToolbar();
        setupFragment();
    }

    private void setupFragment() {
        if (action.equals("sa_action_login")) {
                fragment = LoginFragment.newInstance();
        } else {
            // Example: action sa_action_registration_for_trial with an authorized user and both
            // purchase values stored still takes this branch. No fragment is shown, and the
            // activity finishes after asking the sync service to update the subscription.
            if (TermiusStorage.getInstance().isUserAuthorized() && !TextUtils.isEmpty(purchaseToken) && !TextUtils.isEmpty(subscriptionSku)) {
                App.getInstance().getSyncServiceHelper().updateSubscription(this, purchaseToken, subscriptionSku);
                finish();
                return;
            } else if (action.equals("sa_action_registration_for_trial")) {
                // futureType may be null here, in which case newInstance leaves the argument out.
                fragment = RegistrationFragment.newInstance(true, futureType);
            } else {
                fragment = RegistrationFragment.newInstance(false, null);
            }
        }
        if (fragment != null) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onRegistrationFaild(RegistrationFailedEvent event) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container,
            LoginFragment.newInstanceWithEmail(
                event.getEmail()));
        // Added to the back stack so that Back returns to the registration screen. The title is
        // switched to match the login screen.
        ft.addToBackStack(null);
        ft.commit();
        actionBar.setTitle(R.string.login_screen);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (actionBar == null) {
            return;
        }

        // These title branches repeat setupFragment's conditions, so the update-subscription title
        // appears only when that path will finish the activity; change both places together.
        if ("sa_action_login".equals(action)) {
            actionBar.setTitle(R.string.login_screen);
        } else {
            if (TermiusStorage.getInstance().isUserAuthorized() && !TextUtils.isEmpty(purchaseToken) && !TextUtils.isEmpty(subscriptionSku)) {
                actionBar.setTitle(R.string.update_subscription_screen);
            } else {
                actionBar.setTitle(R.string.registration_screen);
            }
        }

        actionBar.setDisplayHomeAsUpEnabled(true);

        @ColorInt
        final int toolbarElementColor =
            ThemeUtils.getThemeAttributeValue(this, R.attr.toolbarElementColor);
        ViewUtils.setToolbarElementsColor(toolbar, toolbarElementColor);
    }
}
