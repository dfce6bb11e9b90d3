/*
 * Shows the chained-host summary for the host being edited and opens a ChainingHostsFragment to
 * change it. The caller must supply the fragment manager, target address, edited host and current
 * chaining host through the setters before a tap can open the editor. initViews wires the row and
 * its round button by entitlement. With pro mode and a valid subscription, both get listeners
 * holding this view; otherwise the button is greyed and given a shared listener. setEnabled later
 * rewires or clears those listeners, and the chosen host comes back through a
 * ChainingHostSelectionCallback that holds this view.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.ui.chaining.ChainingHostsFragment;

public class ChainingHostsEditorLayout extends ConstraintLayout {

    private FragmentManager fragmentManager;
    private ConstraintLayout container;
    private TextView chainingHostsText;
    private TextView premiumTitle;
    private ImageButton chainingButton;
    /**
     * Chain passed to the fragment; if none was set, an empty one is created on the first open.
     */
    private ChainingHost chainingHost;
    private String hostAddress;
    private Context context;
    private Host editedHost;

    public ChainingHostsEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ChainingHostsEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ChainingHostsEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * The tag keeps the ChainingHost object beside its header text; a null host clears the text
     * only.
     */
    private void showChainingHost(ChainingHost chainingHost) {
        if(chainingHost != null) {
            chainingHostsText.setText(chainingHost.getHeader());
            chainingHostsText.setTag(chainingHost);
        } else {
            chainingHostsText.setText("");
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        container = (ConstraintLayout) inflater.inflate(R.layout.chaining_hosts_editor_item_layout, this);
        chainingHostsText = container.findViewById(R.id.ssh_chaining_hosts_text_view);
        premiumTitle = container.findViewById(R.id.premium_title);
        chainingButton = container.findViewById(R.id.ssh_chaining_hosts_button);

        // The row is locked when either the pro mode check or the subscription check fails.
        if (!TermiusStorage.getInstance().isProModeActive() || !TermiusStorage.getInstance().isSubscriptionValid()) {
            premiumTitle.setVisibility(View.VISIBLE);
            TypedArray attributes = chainingHostsText
                    .getContext()
                    .obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
            chainingHostsText.setHintTextColor(attributes.getInt(0, 0));
            attributes.recycle();
            chainingButton.setBackgroundResource(R.drawable.circle_btn_inactive);
            chainingButton.setOnClickListener(ChainingHostsRemoveClickListener.INSTANCE);
        } else {
            premiumTitle.setVisibility(View.GONE);
            TypedArray attributes = chainingHostsText
                    .getContext()
                    .obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
            chainingHostsText.setHintTextColor(attributes.getInt(0, 0));
            attributes.recycle();
            // Theme id 0 takes the blue button drawable, and any other id takes the green one.
            if (TermiusStorage.getInstance().getThemeId() == 0) {
                chainingButton.setBackgroundResource(R.drawable.circle_btn_blue);
            } else {
                chainingButton.setBackgroundResource(R.drawable.circle_btn_green);
            }
            container.setOnClickListener(new ChainingHostsSecondClickListener(this));
            chainingButton.setOnClickListener(new ChainingHostsFirstClickListener(this));
        }
    }

    static void openOnboarding(View view) {
        // The view's context must be an Activity, or the cast throws ClassCastException.
        OnboardingActivity.start((Activity) view.getContext(), 102);
    }

    private void openChainingHostsDialog() {
        // Without a target address, whether null or empty, taps do nothing.
        if (TextUtils.isEmpty(hostAddress)) {
            return;
        }

        // The new empty chain is kept in the field, so the fragment and later opens share the same
        // object.
        if(chainingHost == null) {
            chainingHost = new ChainingHost();
        }

        ChainingHostsFragment fragment = ChainingHostsFragment.newInstance(hostAddress, chainingHost, editedHost);
        fragment.setListener(new ChainingHostSelectionCallback(this));

        // fragmentManager must already be set through setFragmentManager. The fragment replaces
        // whatever fills R.id.content_frame, and the back-stack entry returns to the editor on
        // Back.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.addToBackStack((String) null);
        ft.commit();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Unlike setChainingHost, this leaves the displayed header unchanged.
     */
    public void storeChainingHost(ChainingHost chainingHost) {
        this.chainingHost = chainingHost;
    }

    /**
     * onLayoutClick, onButtonClick, onEditClick and onHeaderClick all lead to the same open path
     * and ignore the view.
     */
    public void onLayoutClick(View view) {
        openChainingHostsDialog();
    }

    public void onButtonClick(View view) {
        openChainingHostsDialog();
    }


    public void onEditClick(View view) {
        openChainingHostsDialog();
    }

    public void onHeaderClick(View view) {
        openChainingHostsDialog();
    }

    public void setChainingHost(ChainingHost chainingHost) {
        this.chainingHost = chainingHost;
        showChainingHost(chainingHost);

    }

    public void setEditedHost(Host editedHost) {
        this.editedHost = editedHost;
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        // Enabling reapplies the themed button and installs edit listeners that hold this view.
        // Disabling greys the button and removes both listeners, so taps are ignored.
        if (enable) {
            TypedArray attributes = chainingHostsText
                    .getContext()
                    .obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
            chainingHostsText.setHintTextColor(attributes.getInt(0, 0));
            attributes.recycle();
            if (TermiusStorage.getInstance().getThemeId() == 0) {
                chainingButton.setBackgroundResource(R.drawable.circle_btn_blue);
            } else {
                chainingButton.setBackgroundResource(R.drawable.circle_btn_green);
            }
            container.setOnClickListener(new ChainingHostsEditClickListener(this));
            chainingButton.setOnClickListener(new ChainingHostsThirdClickListener(this));
        } else {
            TypedArray attributes = chainingHostsText
                    .getContext()
                    .obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
            chainingHostsText.setHintTextColor(attributes.getInt(0, 0));
            attributes.recycle();
            chainingButton.setBackgroundResource(R.drawable.circle_btn_inactive);
            container.setOnClickListener(null);
            chainingButton.setOnClickListener(null);

        }
    }

    /**
     * Target address read by openChainingHostsDialog; it must be non-empty for a tap to open the
     * editor.
     */
    public void setHost(String address) {
        this.hostAddress = address;
    }

}
