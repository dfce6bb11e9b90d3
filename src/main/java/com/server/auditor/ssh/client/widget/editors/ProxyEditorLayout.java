/*
 * Edits the SSH proxy of a host or group inside an editor form. The proxy is stored in the
 * SshProperties given to setConfig. When that config has no proxy, a group's proxy can be shown as
 * a hint labelled with the group title, without being written to the config. Editing works only
 * with a valid subscription and active pro mode; otherwise the attach button is greyed and routed
 * to ProxyClickListener.INSTANCE. Picking opens ProxyPicker in content_frame with a
 * ProxySelectionCallback built on this layout, and detaching clears the own proxy and falls back
 * to the group's.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.ui.proxies.ProxyPicker;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;
import com.server.auditor.ssh.client.utils.properties.SshPropertiesLoader;

public class ProxyEditorLayout
extends ConstraintLayout {
    private final Context context;
    /**
     * The host's own proxy lives here. Non-inherited setProxy calls write to it, so it must be set
     * before them and before the chooser opens.
     */
    private SshProperties config;
    private ImageButton attachButton;
    /**
     * Group whose proxy can be inherited. Its title labels the inherited hint, and detach falls
     * back to it only when it is non-null.
     */
    private GroupDBModel groupModel;
    private ImageButton detachButton;
    private LinearLayout inheritedTitleLayout;
    private AppCompatTextView inheritedTitleView;
    private TextView premiumTitle;
    private ConstraintLayout rootView;
    private RelativeLayout sshFlipAnimationLayout;
    private ConstraintLayout sshProxyLayout;
    private TextView proxyFieldLabel;
    private AppCompatTextView proxyTextView;
    private ProxyEnabledListener proxyEnabledListener;
    private FragmentManager fragmentManager;

    /**
     * When animated, the buttons flip from attach to detach, with the flip reversed when the proxy
     * is cleared. When not animated, only a non-null proxy switches them, making detach visible
     * and attach gone; null leaves them as they are.
     */
    private void animateProxyButtons(Proxy proxy, boolean animate) {
        if (animate) {
            FlipAnimation flipAnimation = new FlipAnimation(this.attachButton, this.detachButton);
            if (proxy == null) {
                flipAnimation.swapViews();
            }
            this.sshFlipAnimationLayout.startAnimation(flipAnimation);
        } else if (proxy != null) {
            this.attachButton.setVisibility(8);
            this.detachButton.setVisibility(0);
        }
    }

    /**
     * The cast requires the clicked view's context to be an Activity.
     */
    static void openProxyOnboarding(View view) {
        OnboardingActivity.start((Activity)view.getContext(), 103);
    }

    private void showInheritedProxy(String title) {
        this.inheritedTitleView.setText(title);
        this.inheritedTitleLayout.setVisibility(0);
    }

    private void hideInheritedProxy() {
        this.inheritedTitleLayout.setVisibility(8);
    }

    private void initViews() {
        // Inflating into this returns this, so rootView is the widget itself and
        // setVisibilityProxyLayout hides the whole widget.
        this.rootView = (ConstraintLayout)LayoutInflater.from(this.context).inflate(R.layout.proxy_editor_item_layout, this);
        this.inheritedTitleLayout = (LinearLayout)this.rootView.findViewById(R.id.inherited_proxy_title_layout);
        this.inheritedTitleView = (AppCompatTextView)this.rootView.findViewById(R.id.inherited_proxy_title);
        this.sshProxyLayout = (ConstraintLayout)this.rootView.findViewById(R.id.ssh_proxy_layout);
        this.proxyFieldLabel = (TextView)this.rootView.findViewById(R.id.proxy_field_label);
        this.proxyTextView = (AppCompatTextView)this.rootView.findViewById(R.id.ssh_proxy_text_view);
        this.premiumTitle = (TextView)this.rootView.findViewById(R.id.premium_title);
        this.sshFlipAnimationLayout = (RelativeLayout)this.rootView.findViewById(R.id.ssh_flip_animation_proxy_layout);
        this.attachButton = (ImageButton)this.rootView.findViewById(R.id.ssh_attach_proxy_button);
        this.detachButton = (ImageButton)this.rootView.findViewById(R.id.ssh_detach_proxy_button);
        boolean hasProAccount = TermiusStorage.getInstance().isSubscriptionValid();
        // Editing needs both a valid subscription and active pro mode; lacking either, the widget
        // stays locked.
        boolean proxyAvailable = hasProAccount && TermiusStorage.getInstance().isProModeActive();
        if (proxyAvailable) {
            this.premiumTitle.setVisibility(8);
            TypedArray typedArray = this.proxyFieldLabel.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
            this.proxyFieldLabel.setHintTextColor(typedArray.getInt(0, 0));
            typedArray.recycle();
            if (TermiusStorage.getInstance().getThemeId() == 0) {
                this.attachButton.setBackgroundResource(R.drawable.circle_btn_blue);
            } else {
                this.attachButton.setBackgroundResource(R.drawable.circle_btn_green);
            }
            // One listener serves the row and both buttons, and tells them apart by view id.
            ProxyButtonClickListener proxyButtonClickListener = new ProxyButtonClickListener();
            this.sshProxyLayout.setOnClickListener(proxyButtonClickListener);
            this.attachButton.setOnClickListener(proxyButtonClickListener);
            this.detachButton.setOnClickListener(proxyButtonClickListener);
        } else {
            this.premiumTitle.setVisibility(0);
            this.attachButton.setBackgroundResource(R.drawable.circle_btn_inactive);
            TypedArray typedArray = this.proxyFieldLabel.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
            this.proxyFieldLabel.setHintTextColor(typedArray.getInt(0, 0));
            typedArray.recycle();
            // When locked, only the attach button reacts, through ProxyClickListener.INSTANCE
            // rather than the chooser. The row and the detach button get no listener.
            this.attachButton.setOnClickListener(ProxyClickListener.INSTANCE);
        }
    }

    /**
     * Loads the group's SSH properties by database id and offers their proxy as an inherited hint.
     * groupModel must be non-null here.
     */
    private void mergeInheritedProxy() {
        Proxy proxy = SshPropertiesLoader.loadForGroup(this.groupModel.getIdInDatabase()).getProxy();
        this.setMergeProxy(proxy);
    }

    public void setFragmentAndGroup(FragmentManager fragmentManager, GroupDBModel groupDBModel) {
        this.fragmentManager = fragmentManager;
        this.groupModel = groupDBModel;
    }

    public void applyProxy(Proxy proxy) {
        // A null pick is ignored. Any other proxy becomes the host's own, is shown with the flip
        // animation and is reported to the enabled listener.
        if (proxy != null) {
            this.setProxy(proxy, false, true, "");
        }
    }

    public boolean hasProxy() {
        return this.config != null && this.config.getProxy() != null;
    }

    protected void openProxyChooser() {
        // The current own proxy is handed to the picker, so config must be non-null here.
        ProxyPicker proxyPicker = ProxyPicker.newInstance(this.config.getProxy());
        proxyPicker.setSelectionListener(new ProxySelectionCallback(this));
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, proxyPicker);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void setConfig(SshProperties sshProperties) {
        this.config = sshProperties;
    }

    /**
     * An own proxy always wins, because the inherited one is applied only when config has none.
     * Passing null clears the text and hint without touching config or the buttons.
     */
    public void setMergeProxy(Proxy proxy) {
        if (this.config == null || this.config.getProxy() == null) {
            GroupDBModel groupDBModel = this.groupModel;
            this.setProxy(proxy, true, false, groupDBModel != null ? groupDBModel.getTitle() : "");
        }
    }

    public void setOnProxyEnabledListener(ProxyEnabledListener proxyEnabledListener) {
        this.proxyEnabledListener = proxyEnabledListener;
    }

    /**
     * An inherited call with a proxy only shows it as a hint next to the group title. Every other
     * call clears the hint and shows the proxy as text; it writes config and fires onProxyEnabled
     * only when inherited is false, and then config must be set.
     */
    public void setProxy(Proxy proxy, boolean inherited, boolean animate, String groupTitle) {
        if (inherited && proxy != null) {
            // An inherited proxy is only shown as a hint, the own config stays untouched.
            String hint = proxy.getHost();
            // The port is appended only when positive: host proxy1 with port 8080 reads
            // proxy1:8080, and with port 0 it reads just proxy1.
            if (proxy.getPort() > 0) {
                hint = hint.concat(":").concat(String.valueOf(proxy.getPort()));
            }
            this.proxyTextView.setHint(hint);
            this.showInheritedProxy(groupTitle);
        } else {
            this.proxyTextView.setHint("");
            this.hideInheritedProxy();
            if (!inherited) {
                this.config.setProxy(proxy);
                ProxyEnabledListener proxyEnabledListener = this.proxyEnabledListener;
                if (proxyEnabledListener != null) {
                    // Reports whether a proxy is now set: true after an attach, false after a
                    // detach.
                    proxyEnabledListener.onProxyEnabled(proxy != null);
                }
            }
            if (proxy != null) {
                String text = proxy.getHost();
                if (proxy.getPort() > 0) {
                    text = text.concat(":").concat(String.valueOf(proxy.getPort()));
                }
                this.proxyTextView.setText(text);
                // The tag keeps the proxy object behind the displayed text.
                this.proxyTextView.setTag(proxy);
            } else {
                this.proxyTextView.setText("");
            }
            this.animateProxyButtons(proxy, animate);
        }
    }

    public void setVisibilityProxyLayout(int visibility) {
        this.rootView.setVisibility(visibility);
    }

    public ProxyEditorLayout(Context context) {
        super(context);
        this.context = context;
        this.initViews();
    }

    public ProxyEditorLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.initViews();
    }

    public ProxyEditorLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        this.initViews();
    }

    /**
     * Told after each non-inherited setProxy whether the host now has its own proxy.
     */
    public static interface ProxyEnabledListener {
        void onProxyEnabled(boolean enabled);
    }

    private class ProxyButtonClickListener
    implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The row and the attach button both open the chooser. Detach clears the own proxy
            // with animation and then, when a group is set, shows that group's proxy as the
            // inherited hint.
            switch (view.getId()) {
                case R.id.ssh_proxy_layout: 
                case R.id.ssh_attach_proxy_button: 
                    ProxyEditorLayout.this.openProxyChooser();
                    break;
                case R.id.ssh_detach_proxy_button: {
                    ProxyEditorLayout.this.setProxy(null, false, true, "");
                    if (ProxyEditorLayout.this.groupModel == null) break;
                    ProxyEditorLayout.this.mergeInheritedProxy();
                }
            }
        }
    }

}
