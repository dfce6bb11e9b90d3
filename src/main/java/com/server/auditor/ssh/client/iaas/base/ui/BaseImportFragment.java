package com.server.auditor.ssh.client.iaas.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.aws.buckets.ImportResultFragment;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.iaas.base.CloudHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The form of a cloud import: a subclass fills the container with its fields (initViews) and
 * loads the account's servers of type T, showing progress meanwhile. The hosts it makes go into
 * importOptions' group with its tags; their labels are kept for the result screen.
 */
public abstract class BaseImportFragment<T> extends Fragment {

    /** The group and the tags imported hosts are given. */
    public static class ImportOptions {
        public GroupDBModel group;
        public List<String> tags = new ArrayList<>();
    }

    protected final ImportOptions importOptions = new ImportOptions();
    protected String groupChosenLabel;
    protected String tagsChosenLabel;
    private View progress;

    /** The screen's title. */
    public abstract int getTitleRes();

    /** Puts the form's views into rootView's container. */
    protected abstract void initViews(LayoutInflater inflater, View rootView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.base_import_layout, container, false);
        progress = rootView.findViewById(R.id.import_progress);
        initViews(inflater, rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        groupChosenLabel = importOptions.group != null ? importOptions.group.getTitle() : "";
        tagsChosenLabel = TextUtils.join(", ", importOptions.tags);
        if (getActivity() instanceof AppCompatActivity
                && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getTitleRes());
        }
    }

    /** Shows or hides the progress bar while the servers load. */
    protected void showProgress(boolean shown) {
        if (progress != null) {
            progress.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The result screen, on the back stack: the hosts found, to be saved in the chosen group with
     * the chosen tags.
     */
    protected void showResults(List<CloudHost> hosts) {
        Bundle bundle = new Bundle();
        bundle.putString("group_chosen_label", groupChosenLabel);
        bundle.putString("tags_chosen_label", tagsChosenLabel);
        bundle.putInt("count_of_tags", importOptions.tags.size());
        ImportResultFragment importResult = new ImportResultFragment();
        importResult.setArguments(bundle);
        importResult.setHosts(hosts);
        importResult.setGroup(importOptions.group);
        importResult.setTags(importOptions.tags);
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(importResult.getTitle());
        } catch (NullPointerException e) {
        }

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, importResult);
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commit();
    }
}
