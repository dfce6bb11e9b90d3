/*
 * initViews puts the token form into the base layout's container and wires its button to
 * startImport, which checks the token and starts loader 1 with it in the arguments. onCreateLoader
 * shows the progress bar, and onLoadFinished tears the loader down, hides the bar and either marks
 * the field or posts showResults. onCreate must set the group before BaseImportFragment.onStart
 * runs, because onStart reads its title for the result screen's labels.
 */
package com.server.auditor.ssh.client.iaas.digitalocean;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.cloud.digitalocean.loaders.DropletsLoader;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.iaas.base.CloudHost;
import com.server.auditor.ssh.client.iaas.base.ui.BaseImportFragment;
import com.server.auditor.ssh.client.widget.validation.TextFieldValidator;

import java.util.List;

/**
 * The DigitalOcean import's form: the account's API token (required, not kept), with which loader 1
 * lists the account's droplets; they go to the result screen, to be saved in the group
 * "DigitalOcean". A refused token, or no answer, marks the field.
 */
public class DigitalOceanImportFragment extends BaseImportFragment<CloudHost>
        implements LoaderManager.LoaderCallbacks<List<CloudHost>> {

    private MaterialEditText tokenField;

    @Override
    public int getTitleRes() {
        return R.string.profile_import_do;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an unsaved model with the title here; on Save the result screen reuses a saved
        // group with this title or posts this one.
        importOptions.group = new GroupDBModel(getString(R.string.digital_ocean));
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // With attachToRoot true, inflate returns the container itself, and the lookups below
        // search inside it.
        View form = inflater.inflate(R.layout.do_import_layout, rootView.findViewById(R.id.container), true);
        tokenField = form.findViewById(R.id.editForDoToken);
        form.findViewById(R.id.import_button).setOnClickListener(v -> startImport());
    }

    private void startImport() {
        // A load starts only when the field holds some text; an empty field starts nothing.
        if (new TextFieldValidator(tokenField).validateResource(R.string.required_field, text -> !TextUtils.isEmpty(text))) {
            Bundle args = new Bundle();
            // Trimmed, so spaces or line breaks around a pasted token are not sent to the loader.
            args.putString("token", tokenField.getText().toString().trim());
            // forceLoad starts the load at once on the loader that initLoader returns.
            getLoaderManager().initLoader(1, args, this).forceLoad();
        }
    }

    @Override
    public Loader<List<CloudHost>> onCreateLoader(int id, Bundle args) {
        showProgress(true);
        return new DropletsLoader(getActivity(), args);
    }

    @Override
    public void onLoadFinished(Loader<List<CloudHost>> loader, List<CloudHost> hosts) {
        // initLoader reuses a loader that still exists under the same id and ignores its new
        // arguments, so destroying it here lets the next tap load again with the token then typed.
        getLoaderManager().destroyLoader(1);
        showProgress(false);
        // A null list is the refused or unanswered case; an empty list still goes on to the result
        // screen.
        if (hosts == null) {
            tokenField.setError(getString(R.string.do_token_refused));
        } else {
            // Fragment transactions are not allowed inside onLoadFinished.
            new Handler().post(() -> showResults(hosts));
        }
    }

    @Override
    public void onLoaderReset(Loader<List<CloudHost>> loader) {
    }
}
