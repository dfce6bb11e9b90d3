/*
 * Hosts the host picker as a child fragment and shows its run button in a bottom bar while hosts
 * are being selected. onViewCreated reuses a restored child or adds a new one. In both cases it
 * hands the child this fragment as dismiss listener, the knocking item, and the run button from a
 * separately inflated bar view. The child calls onShow when selection starts and onDismiss when it
 * ends, which add and remove that bar. setKnockingItem has to be called before the view is
 * created, because the item is passed on only there.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.PortKnockingItem;

public class PortKnockingPickerFragment extends Fragment implements SnippetDismissListener, ConnectionListener {

    private ViewGroup buttonContainer;
    private ViewGroup actionView;

    private PortKnockingItem knockingItem;

    @Override
    public int getTitleResId() {
        return R.string.choose_destination;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.port_knocking_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        buttonContainer = view.findViewById(R.id.port_knocking_action_container);
        // attachToRoot is false here; the view is only added to the container in onShow().
        actionView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.button_port_knocking_executor_layout, buttonContainer, false);
        // After recreation the child already exists in the child manager, and adding it again
        // would stack a second picker. It is therefore reused and only rewired, since the values
        // from the setters are not kept.
        Fragment restored = getChildFragmentManager().findFragmentById(R.id.port_knocking_host_picker_container);
        PortKnockingHostFragment snippetFragment = restored instanceof PortKnockingHostFragment
                ? (PortKnockingHostFragment) restored : new PortKnockingHostFragment();
        snippetFragment.setCallback(this);
        snippetFragment.setKnockingItem(knockingItem);
        snippetFragment.setRunButton((Button) actionView.findViewById(R.id.run_port_knocking));
        // A new child is committed into the picker container only when none was restored.
        if (restored == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.port_knocking_host_picker_container, snippetFragment);
            transaction.commit();
        }
    }

    public void setKnockingItem(PortKnockingItem knockingItem) {
        this.knockingItem = knockingItem;
    }

    @Override
    public void onShow() {
        // addView throws if actionView already has a parent. onShow() must therefore not add it a
        // second time without an onDismiss in between.
        if (buttonContainer.findViewById(R.id.bottom_snippet_container) == null) {
            buttonContainer.setVisibility(View.VISIBLE);
            buttonContainer.addView(actionView);
        }
    }

    @Override
    public void onDismiss() {
        // Clears every child, actionView included, so the counts checked below are 0 and the
        // container ends up hidden.
        buttonContainer.removeAllViews();

        if (buttonContainer.getChildCount() > 0) {
            buttonContainer.removeView(actionView);
        }

        if (buttonContainer.getChildCount() == 0) {
            buttonContainer.setVisibility(View.GONE);
        }
    }
}
