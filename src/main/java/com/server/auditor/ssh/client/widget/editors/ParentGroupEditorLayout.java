/*
 * Shows and edits the parent group of the item in an editor. The title shows the group's full path
 * from the root, the chooser button opens GroupSelectFragment in content_frame, and the detach
 * button clears the group. setFragmentAndListeners and setHostEditModel must be called before use,
 * because opening the chooser needs the FragmentManager and every setParentGroup writes into the
 * EditorDataHolder. setParentGroup is where a group takes effect: it updates the views, stores the
 * group in the holder, reloads both property editors when they are present and notifies the
 * GroupAppliedListener.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.editor.EditorDataHolder;
import com.server.auditor.ssh.client.hosteditor.SshPropertiesEditor;
import com.server.auditor.ssh.client.hosteditor.TelnetPropertiesEditor;
import com.server.auditor.ssh.client.groups.GroupSelectFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParentGroupEditorLayout extends LinearLayout {
    private ImageButton chooserButton;
    /**
     * Both this and the Telnet editor must be set for either of them to be reloaded with a new
     * group.
     */
    private SshPropertiesEditor groupChangeListener;
    private TelnetPropertiesEditor groupSelectionListener;
    private EditorDataHolder hostEditModel;
    private FragmentManager fragmentManager;
    /**
     * Id of the group being edited, or null. A non-null id opens the chooser through newInstance,
     * and null opens it through newParentInstance.
     */
    private Long currentGroupId = null;
    /**
     * Non-deleted groups, loaded once in initViews. This list decides whether the widget starts
     * enabled, and it resolves parent ids when the path is built.
     */
    private List<GroupDBModel> groups;
    private TextView titleView;
    private Context context;
    private ImageButton detachButton;
    private LinearLayout container;
    /**
     * Optional. It is called at the end of every setParentGroup, including with null on detach.
     */
    private GroupAppliedListener groupAppliedListener;

    public ParentGroupEditorLayout(Context context) {
        super(context);
        this.context = context;
        this.initViews();
    }

    public ParentGroupEditorLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.initViews();
    }

    public ParentGroupEditorLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        this.initViews();
    }

    private void clearParentGroup() {
        this.setParentGroup(null);
    }

    // Prepends the group and then its ancestors, so the list runs from the root down to the given group.
    private void collectParentChain(GroupDBModel groupDBModel, List<GroupDBModel> list) {
        // A null group ends the recursion once the root has been prepended.
        if (this.groups == null || groupDBModel == null) {
            return;
        }
        // Prepending before recursing puts ancestors first: for C whose parent is B whose parent
        // is A, the list grows [C], then [B, C], then [A, B, C].
        list.add(0, groupDBModel);
        Iterator<GroupDBModel> iterator = this.groups.iterator();
        while (iterator.hasNext()) {
            GroupDBModel candidate = iterator.next();
            // The parent id is boxed, so it is null-checked before the comparison unboxes it. A
            // parent absent from the snapshot simply ends the chain at that point.
            if (groupDBModel.getParentGroupId() == null || candidate.getIdInDatabase() != groupDBModel.getParentGroupId())
                continue;
            this.collectParentChain(candidate, list);
        }
    }

    private void initViews() {
        // With this as root, the inflated layout is attached and the root is returned. So
        // container is this view itself, and its click listener covers the whole widget.
        this.container = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.parent_group_item_layout, this);
        this.chooserButton = (ImageButton)this.container.findViewById(R.id.group_chooser_image_button);
        this.detachButton = (ImageButton)this.container.findViewById(R.id.detach_group_button);
        this.titleView = (TextView)this.container.findViewById(R.id.group_text_view);
        this.groups = App.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted();
        boolean hasGroups = this.groups.size() > 0;
        // Without any groups the widget starts disabled: the hint colour is greyed, the button
        // background is inactive and there are no click listeners.
        this.setEnabled(hasGroups);
    }

    private void openGroupChooser() {
        GroupSelectFragment groupSelectFragment;
        // A group with id 0 counts as unsaved, so it is not passed as the current selection.
        Long selectedGroupId = this.hostEditModel.group != null && this.hostEditModel.group.getIdInDatabase() != 0L ? Long.valueOf(this.hostEditModel.group.getIdInDatabase()) : null;
        Long currentId = this.currentGroupId;
        if (currentId != null) {
            groupSelectFragment = GroupSelectFragment.newInstance(currentId, selectedGroupId);
        } else {
            groupSelectFragment = GroupSelectFragment.newParentInstance(selectedGroupId);
        }
        groupSelectFragment.setSelectListener(new ParentGroupSelectionCallback(this));
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, groupSelectFragment);
        // Adding to the back stack lets applyParentGroup return to the editor by popping it.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void onContainerClick(View view) {
        this.openGroupChooser();
    }

    public void setFragmentAndListeners(FragmentManager fragmentManager, SshPropertiesEditor sshPropertiesEditor, TelnetPropertiesEditor telnetPropertiesEditor) {
        this.fragmentManager = fragmentManager;
        this.groupChangeListener = sshPropertiesEditor;
        this.groupSelectionListener = telnetPropertiesEditor;
    }

    /**
     * Applies a group picked in the chooser, then pops the back stack to close it. It needs the
     * FragmentManager from setFragmentAndListeners.
     */
    public void applyParentGroup(GroupDBModel groupDBModel) {
        this.setParentGroup(groupDBModel);
        this.fragmentManager.popBackStack();
    }

    public void onChooserButtonClick(View view) {
        this.openGroupChooser();
    }

    /**
     * Detaching is setParentGroup(null): the text is cleared, the chooser button is shown and
     * detach is hidden. Null is also written to the holder and passed to the editors and the
     * listener.
     */
    public void onDetachButtonClick(View view) {
        this.clearParentGroup();
    }

    public void onTitleClick(View view) {
        this.openGroupChooser();
    }

    public void setCurrentGroupId(Long groupId) {
        this.currentGroupId = groupId;
    }

    /**
     * Enabling installs all four click listeners afresh and colours the chooser button by theme.
     * Disabling greys it and removes the listeners, so taps do nothing.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            this.titleView.setHintTextColor(ContextCompat.getColor(this.getContext(), R.color.label_like_hint_text_color));
            // Theme id 0 selects the blue button background, and any other id selects the green
            // one.
            if (TermiusStorage.getInstance().getThemeId() == 0) {
                this.chooserButton.setBackgroundResource(R.drawable.circle_btn_blue);
            } else {
                this.chooserButton.setBackgroundResource(R.drawable.circle_btn_green);
            }
            this.container.setOnClickListener(new ParentGroupClickListener(this));
            this.chooserButton.setOnClickListener(new ParentGroupAddClickListener(this));
            this.detachButton.setOnClickListener(new ParentGroupRemoveClickListener(this));
            this.titleView.setOnClickListener(new ParentGroupEditClickListener(this));
        } else {
            this.titleView.setHintTextColor(ContextCompat.getColor(this.getContext(), R.color.label_like_hint_inactive_text_color));
            this.chooserButton.setBackgroundResource(R.drawable.circle_btn_inactive);
            this.container.setOnClickListener(null);
            this.chooserButton.setOnClickListener(null);
            this.detachButton.setOnClickListener(null);
            this.titleView.setOnClickListener(null);
        }
    }

    public void setHostEditModel(EditorDataHolder editorDataHolder) {
        this.hostEditModel = editorDataHolder;
    }

    public void setOnGroupAppliedListener(GroupAppliedListener groupAppliedListener) {
        this.groupAppliedListener = groupAppliedListener;
    }

    /**
     * Views are updated only when the title view exists, but the holder write and the
     * notifications always run. The group is also kept as the title view's tag.
     */
    public void setParentGroup(GroupDBModel groupDBModel) {
        if (this.titleView != null) {
            this.titleView.setTag(groupDBModel);
            if (groupDBModel == null) {
                this.titleView.setText("");
                // With no group, the chooser button becomes visible and the detach button gone.
                this.chooserButton.setVisibility(0);
                this.detachButton.setVisibility(8);
            } else {
                ArrayList<GroupDBModel> arrayList = new ArrayList<GroupDBModel>();
                this.collectParentChain(groupDBModel, arrayList);
                // Shows the full path of the group, e.g. "Parent ❯ Child".
                StringBuffer stringBuffer = new StringBuffer();
                for (GroupDBModel pathGroup : arrayList) {
                    if (stringBuffer.length() != 0) {
                        stringBuffer.append(" \u276f ");
                    }
                    stringBuffer.append(pathGroup.getTitle());
                }
                this.titleView.setText(stringBuffer);
                // Saved groups, those with a positive id, get the theme's clickable title colour;
                // others get the hint colour.
                if (groupDBModel.getIdInDatabase() > 0L) {
                    TypedArray typedArray = this.titleView.getContext().obtainStyledAttributes(new int[] { R.attr.clickableLayoutTitleColor });
                    this.titleView.setTextColor(typedArray.getInt(0, 0));
                    typedArray.recycle();
                } else {
                    this.titleView.setTextColor(this.getResources().getColor(R.color.label_like_hint_text_color));
                }
                this.chooserButton.setVisibility(8);
                this.detachButton.setVisibility(0);
            }
        }
        // Stored even without views, so the holder always ends with the last group passed.
        // hostEditModel must already be set at this point.
        this.hostEditModel.group = groupDBModel;
        if (this.context != null) {
            SshPropertiesEditor sshPropertiesEditor = this.groupChangeListener;
            TelnetPropertiesEditor telnetPropertiesEditor = this.groupSelectionListener;
            // The editors reload only when both were supplied, and null is passed through to them
            // too.
            if (sshPropertiesEditor != null && telnetPropertiesEditor != null) {
                sshPropertiesEditor.loadGroup(groupDBModel);
                telnetPropertiesEditor.loadGroup(groupDBModel);
            }
        }
        GroupAppliedListener groupAppliedListener = this.groupAppliedListener;
        if (groupAppliedListener != null) {
            groupAppliedListener.onGroupApplied(groupDBModel);
        }
    }

    /**
     * Receives the chosen parent group after each setParentGroup; the argument is null after a
     * detach.
     */
    public static interface GroupAppliedListener {
        void onGroupApplied(GroupDBModel group);
    }

}
