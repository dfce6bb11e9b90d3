/*
 * Edits the startup snippet kept in the SSH properties of a host or group. The snippet is written
 * to the config given to setConfig, which is cast to SshProperties on every read and write. When
 * the config has no snippet, a group's snippet can be shown as an inherited hint. Editing works
 * only with active pro mode and a valid subscription; otherwise the attach button is greyed and
 * sent to SnippetEditorClickListener.instance. Picking opens SnippetSelectFragment in
 * content_frame with a SnippetSelectionCallback built on this layout, and detaching clears the own
 * snippet and falls back to the group's.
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
import com.server.auditor.ssh.client.fragments.snippets.SnippetSelectFragment;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;
import com.server.auditor.ssh.client.utils.properties.SshPropertiesLoader;

public class SnippetEditorLayout
extends ConstraintLayout {
    private final Context context;
    /**
     * Typed as ConnectionProperties, but every read and write in this class casts it to
     * SshProperties.
     */
    private ConnectionProperties config;
    /**
     * Group whose startup snippet can be inherited. Detach falls back to it only when it is
     * non-null.
     */
    private GroupDBModel groupModel;
    private ImageButton attachButton;
    private ImageButton detachButton;
    private LinearLayout inheritedTitleLayout;
    private TextView inheritedTitleView;
    private TextView premiumTitle;
    private ConstraintLayout rootView;
    private RelativeLayout sshFlipAnimationLayout;
    private ConstraintLayout sshSnippetLayout;
    private TextView snippetFieldLabel;
    private AppCompatTextView snippetTextView;
    /**
     * Package-private, unlike the other fields. openSnippetChooser needs it, set through
     * setFragmentAndGroup.
     */
    FragmentManager fragmentManager;

    /**
     * When animated, the buttons flip from attach to detach, with the flip reversed for a cleared
     * snippet. Otherwise only a non-null snippet switches them, making detach visible and attach
     * gone.
     */
    private void animateSnippetButtons(SnippetItem snippetItem, boolean animate) {
        if (animate) {
            FlipAnimation flipAnimation = new FlipAnimation(this.attachButton, this.detachButton);
            if (snippetItem == null) {
                flipAnimation.swapViews();
            }
            this.sshFlipAnimationLayout.startAnimation(flipAnimation);
        } else if (snippetItem != null) {
            this.attachButton.setVisibility(8);
            this.detachButton.setVisibility(0);
        }
    }

    /**
     * The cast requires the clicked view's context to be an Activity.
     */
    static void openSnippetOnboarding(View view) {
        OnboardingActivity.start((Activity)view.getContext(), 100);
    }

    private void showInheritedSnippet(String title) {
        this.inheritedTitleView.setText(title);
        this.inheritedTitleLayout.setVisibility(0);
    }

    private void hideInheritedSnippet() {
        this.inheritedTitleLayout.setVisibility(8);
    }

    private void initViews() {
        // Inflating into this returns this, so rootView is the widget itself.
        this.rootView = (ConstraintLayout)LayoutInflater.from(this.context).inflate(R.layout.snippet_editor_item_layout, this);
        this.inheritedTitleLayout = (LinearLayout)this.rootView.findViewById(R.id.inherited_title_snippet_layout);
        this.inheritedTitleView = (TextView)this.rootView.findViewById(R.id.inherited_snippet_title);
        this.sshSnippetLayout = (ConstraintLayout)this.rootView.findViewById(R.id.ssh_snippet_layout);
        this.snippetFieldLabel = (TextView)this.rootView.findViewById(R.id.snippet_field_label);
        this.snippetTextView = (AppCompatTextView)this.rootView.findViewById(R.id.ssh_snippet_text_view);
        this.premiumTitle = (TextView)this.rootView.findViewById(R.id.premium_title);
        this.sshFlipAnimationLayout = (RelativeLayout)this.rootView.findViewById(R.id.ssh_flip_animation_snippet_layout);
        this.attachButton = (ImageButton)this.rootView.findViewById(R.id.ssh_attach_snippet_button);
        this.detachButton = (ImageButton)this.rootView.findViewById(R.id.ssh_detach_snippet_button);
        // Both checks must pass; their order only changes which one is evaluated first.
        boolean snippetAvailable = TermiusStorage.getInstance().isProModeActive() && TermiusStorage.getInstance().isSubscriptionValid();
        if (snippetAvailable) {
            this.premiumTitle.setVisibility(8);
            TypedArray typedArray = this.snippetFieldLabel.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
            this.snippetFieldLabel.setHintTextColor(typedArray.getInt(0, 0));
            typedArray.recycle();
            if (TermiusStorage.getInstance().getThemeId() == 0) {
                this.attachButton.setBackgroundResource(R.drawable.circle_btn_blue);
            } else {
                this.attachButton.setBackgroundResource(R.drawable.circle_btn_green);
            }
            // One listener serves the row and both buttons, and tells them apart by view id.
            SnippetButtonClickListener snippetButtonClickListener = new SnippetButtonClickListener();
            this.sshSnippetLayout.setOnClickListener(snippetButtonClickListener);
            this.attachButton.setOnClickListener(snippetButtonClickListener);
            this.detachButton.setOnClickListener(snippetButtonClickListener);
        } else {
            this.premiumTitle.setVisibility(0);
            TypedArray typedArray = this.snippetFieldLabel.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
            this.snippetFieldLabel.setHintTextColor(typedArray.getInt(0, 0));
            typedArray.recycle();
            this.attachButton.setBackgroundResource(R.drawable.circle_btn_inactive);
            // When locked, only the attach button reacts, and the row and detach button get no
            // listener.
            this.attachButton.setOnClickListener(SnippetEditorClickListener.instance);
        }
    }

    /**
     * Loads the group's SSH properties by database id and offers their startup snippet as an
     * inherited hint. groupModel must be non-null here.
     */
    private void mergeInheritedSnippet() {
        SnippetItem startupSnippet = SshPropertiesLoader.loadForGroup(this.groupModel.getIdInDatabase()).getStartupSnippet();
        this.setMergeStartupSnippet(startupSnippet);
    }

    protected void openSnippetChooser() {
        // A fresh picker is created on each open and is given no current snippet.
        SnippetSelectFragment snippetSelectFragment = new SnippetSelectFragment();
        snippetSelectFragment.setSelectionListener(new SnippetSelectionCallback(this));
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, snippetSelectFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void setFragmentAndGroup(FragmentManager fragmentManager, GroupDBModel groupDBModel) {
        this.fragmentManager = fragmentManager;
        this.groupModel = groupDBModel;
    }

    /**
     * Accepts any ConnectionProperties, but the snippet setters cast it to SshProperties, so
     * another subtype fails there.
     */
    public <T extends ConnectionProperties> void setConfig(T properties) {
        this.config = properties;
    }

    /**
     * An own snippet wins. A null config skips the cast and always lets the inherited snippet
     * through.
     */
    public void setMergeStartupSnippet(SnippetItem snippetItem) {
        if (this.config == null || ((SshProperties) this.config).getStartupSnippet() == null) {
            GroupDBModel groupDBModel = this.groupModel;
            this.setStartupSnippet(snippetItem, true, false, groupDBModel != null ? groupDBModel.getTitle() : "");
        }
    }

    /**
     * An inherited call with a snippet only sets the hint. Other calls clear the hint and show the
     * snippet title as text, and they write config only when inherited is false.
     */
    public void setStartupSnippet(SnippetItem snippetItem, boolean inherited, boolean animate, String groupTitle) {
        if (inherited && snippetItem != null) {
            // An inherited snippet is only shown as a hint, the own config stays untouched.
            this.snippetTextView.setHint(snippetItem.getTitle());
            // An empty group title leaves the inherited row as it was instead of showing it.
            if (!TextUtils.isEmpty(groupTitle)) {
                this.showInheritedSnippet(groupTitle);
            }
        } else {
            this.snippetTextView.setHint("");
            this.hideInheritedSnippet();
            // Only an own snippet reaches the config, and a null snippet here is how detach clears
            // it.
            if (!inherited) {
                ((SshProperties) this.config).setStartupSnippet(snippetItem);
            }
            if (snippetItem != null) {
                this.snippetTextView.setText(snippetItem.getTitle());
                // The tag keeps the snippet object behind the displayed title.
                this.snippetTextView.setTag(snippetItem);
            } else {
                this.snippetTextView.setText("");
            }
            // A non-animated inherited null leaves the buttons unchanged.
            this.animateSnippetButtons(snippetItem, animate);
        }
    }

    public SnippetEditorLayout(Context context) {
        super(context);
        this.context = context;
        this.initViews();
    }

    public SnippetEditorLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.initViews();
    }

    public SnippetEditorLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        this.initViews();
    }

    /**
     * One listener serves the row and both buttons, and tells them apart by view id.
     */
    private class SnippetButtonClickListener
    implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The row and the attach button both open the chooser. Detach clears the own snippet
            // with animation and then, when a group is set, shows that group's snippet as the
            // inherited hint.
            switch (view.getId()) {
                case R.id.ssh_snippet_layout: 
                case R.id.ssh_attach_snippet_button: {
                    SnippetEditorLayout.this.openSnippetChooser();
                    break;
                }
                case R.id.ssh_detach_snippet_button: {
                    SnippetEditorLayout.this.setStartupSnippet(null, false, true, "");
                    if (SnippetEditorLayout.this.groupModel == null) break;
                    SnippetEditorLayout.this.mergeInheritedSnippet();
                }
            }
        }
    }

}
