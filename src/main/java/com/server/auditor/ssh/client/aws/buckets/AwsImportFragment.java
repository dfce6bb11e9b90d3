/*
 * Collects AWS access and secret keys and a region, loads EC2 instances with them and turns each
 * instance into a CloudHost for the base import screen. Text typed into the fields flows into the
 * shared AwsCredentialsViewModel through text watchers, and the fragment observes the same
 * LiveData back. Because initViews reads viewModel, onCreate must assign it first. The import
 * button calls startImport, which may save the keys and then starts loader 1 with a bundle.
 * onLoadFinished destroys that loader and then either flags both fields or passes the converted
 * hosts to showResults. Keys already in storage make the fields read-only.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Tag;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.aws.region.RegionDialog;
import com.server.auditor.ssh.client.cloud.aws.loaders.AwsInstancesLoader;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.iaas.base.CloudHost;
import com.server.auditor.ssh.client.iaas.base.ui.BaseImportFragment;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;
import com.server.auditor.ssh.client.widget.validation.TextFieldValidator;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AwsImportFragment extends BaseImportFragment<Instance> implements LoaderManager.LoaderCallbacks<List<Instance>> {

    AwsCredentialsViewModel viewModel;

    MaterialEditText accessKeyField;

    MaterialEditText secretKeyField;

    private SwitchCompat saveCredentialsSwitch;

    private TextFieldValidator accessKeyValidator;

    private TextFieldValidator secretKeyValidator;

    private TextView regionTextView;

    /**
     * Follows the text shown in regionTextView, which onRegionChanged copies in; startImport sends
     * it to the loader under "regions".
     */
    private String region = "us-east-1";

    /**
     * The flag is stored under "manage_credentials". onCreate uses it to turn on the options menu,
     * and onPrepareOptionsMenu uses it to show the forget-credentials item.
     */
    public static AwsImportFragment newInstance(boolean showForgetCredentials) {
        AwsImportFragment awsImportFragment = new AwsImportFragment();
        Bundle args = new Bundle();
        args.putBoolean("manage_credentials", showForgetCredentials);
        awsImportFragment.setArguments(args);
        return awsImportFragment;
    }

    /**
     * The switch and the import button go into a container in the activity's layout, not this
     * fragment's. If that container is missing, neither is created. Removing existing children
     * first means repeated calls leave only one set of controls.
     */
    private void addImportActionView() {
        ViewGroup container = getActivity().findViewById(R.id.import_action_container);
        if (container == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        container.removeAllViews();
        ViewGroup resultView = (ViewGroup) inflater.inflate(R.layout.aws_import_action_layout, container, true);
        saveCredentialsSwitch = resultView.findViewById(R.id.save_credentials_switch);
        // The switch starts from the view model flag, so a choice made earlier in the same
        // activity survives when this view is rebuilt.
        saveCredentialsSwitch.setChecked(viewModel.isSaveCredentials());
        saveCredentialsSwitch.setOnCheckedChangeListener(this::onSaveCredentialsChecked);

        View importButton = resultView.findViewById(R.id.import_button);
        importButton.setOnClickListener(this::onImportClick);
    }

    /**
     * Needs saveCredentialsSwitch, so it must run after addImportActionView. It reads the view
     * model rather than storage. For example, an access key with an empty secret key shows the
     * switch, while two non-empty keys hide it.
     */
    private void updateSaveSwitchVisibility() {
        String accessKey = viewModel.getAccessKeyLiveData().getValue();
        String secretKey = viewModel.getSecretKeyLiveData().getValue();

        /* If credentials already exist, hide the save credentials switch inside importer */
        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)) {
            saveCredentialsSwitch.setVisibility(View.VISIBLE);
        } else {
            saveCredentialsSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Observer for the access key LiveData. The equality check breaks a loop: setText would fire
     * the text watcher, which sets the same LiveData again.
     */
    private void setAccessKey(String accessKey) {
        Timber.d("onChange access=%s", accessKey);
        if (!accessKeyField.getText().toString().equals(accessKey)) {
            accessKeyField.setText(accessKey);
        }
    }

    /**
     * Same guard as setAccessKey, except the value itself is never logged.
     */
    private void setSecretKey(String secretKey) {
        Timber.d("onChange secret");
        if (!secretKeyField.getText().toString().equals(secretKey)) {
            secretKeyField.setText(secretKey);
        }
    }

    /**
     * In read-only mode, TYPE_NULL keeps the soft keyboard away and focusable false stops the
     * field from taking focus. Editable mode restores multi-line plain text with suggestions off
     * and schedules a redraw.
     */
    private void setAccessKeyEditable(boolean isEditable) {
        if (isEditable) {
            accessKeyField.setEnabled(true);
            accessKeyField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            accessKeyField.setFocusable(true);
            accessKeyField.postInvalidate();
        } else {
            accessKeyField.setEnabled(false);
            accessKeyField.setInputType(InputType.TYPE_NULL);
            accessKeyField.setFocusable(false);
        }
    }

    /**
     * Same switch between read-only and editable as setAccessKeyEditable, applied to the secret
     * key field.
     */
    private void setSecretKeyEditable(boolean isEditable) {
        if (isEditable) {
            secretKeyField.setEnabled(true);
            secretKeyField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            secretKeyField.setFocusable(true);
            secretKeyField.postInvalidate();
        } else {
            secretKeyField.setEnabled(false);
            secretKeyField.setInputType(InputType.TYPE_NULL);
            secretKeyField.setFocusable(false);
        }
    }

    /**
     * Only reports problems and returns nothing; startImport stops on its own emptiness check.
     * Each validator is asked to check that its field is non-empty, using the required-field
     * message, and an empty region adds a toast.
     */
    private void validateInput() {
        accessKeyValidator.validateResource(R.string.required_field, text -> !TextUtils.isEmpty(text));
        secretKeyValidator.validateResource(R.string.required_field, text -> !TextUtils.isEmpty(text));
        if (TextUtils.isEmpty(region)) {
            Toast.makeText(getActivity(), R.string.incorrect_region, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.import_aws_hosts;
    }

    /**
     * Tags are the non-empty values among instance type, availability zone, platform and
     * architecture, in that order. The address is the public DNS name when set, else the private
     * IP. The name is the value of the "Name" tag, else the first tag's value, else "". For
     * example, tags [env=prod, Name=web] give "web", and [env=prod] alone gives "prod".
     */
    protected List<CloudHost> buildCloudHosts(List<Instance> data) {
        List<CloudHost> hosts = new ArrayList<>();
        for (Instance instance : data) {
            List<String> tags = new ArrayList<>();
            String type = instance.getInstanceType();
            String zone = instance.getPlacement().getAvailabilityZone();
            String platform = instance.getPlatform();
            String architecture = instance.getArchitecture();
            if (!TextUtils.isEmpty(type)) {
                tags.add(type);
            }
            if (!TextUtils.isEmpty(zone)) {
                tags.add(zone);
            }
            if (!TextUtils.isEmpty(platform)) {
                tags.add(platform);
            }
            if (!TextUtils.isEmpty(architecture)) {
                tags.add(architecture);
            }

            String address = instance.getPrivateIpAddress();

            if (!TextUtils.isEmpty(instance.getPublicDnsName())) {
                address = instance.getPublicDnsName();
            }

            String nameTagValue = "";
            for (Tag tag : instance.getTags()) {
                if ("Name".equals(tag.getKey())) {
                    nameTagValue = tag.getValue();
                    break;
                }
            }

            // Also used when a Name tag exists but its value is empty.
            if (TextUtils.isEmpty(nameTagValue) && !instance.getTags().isEmpty()) {
                nameTagValue = instance.getTags().get(0).getValue();
            }

            hosts.add(new CloudHost(nameTagValue, address, tags, zone));
        }

        return hosts;
    }

    /**
     * setText(null) leaves the fields empty, and their text watchers then push empty keys into the
     * view model.
     */
    @Override
    public void onLoaderReset(Loader<List<Instance>> loader) {
        accessKeyField.setText(null);
        secretKeyField.setText(null);
    }

    /**
     * args is the bundle built in startImport; progress stays shown until onLoadFinished.
     */
    @Override
    public Loader<List<Instance>> onCreateLoader(int id, Bundle args) {
        showProgress(true);
        return new AwsInstancesLoader(getActivity(), args);
    }

    /**
     * Destroying loader 1 makes the next startImport build a new loader with new arguments,
     * because initLoader would otherwise reuse the old one and ignore the bundle. Null data is
     * treated as rejected keys and marked on both fields.
     */
    @Override
    public void onLoadFinished(Loader<List<Instance>> loader, final List<Instance> data) {
        getLoaderManager().destroyLoader(1);
        showProgress(false);

        if (data == null) {
            accessKeyField.setError(getString(R.string.error_wrong_access_secret));
            secretKeyField.setError(getString(R.string.error_wrong_access_secret));
        } else {
            // showResults runs in a later main-thread message instead of inside the loader
            // callback itself.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showImportResults(data);
                    handler.removeCallbacks(this);
                }
            });
        }
    }

    private void showImportResults(List<Instance> instances) {
        showResults(buildCloudHosts(instances));
    }

    /**
     * Each field is filled from the view model before its watcher is added, so this first fill
     * does not write back. Observers are then attached, and stored keys decide whether each field
     * can be edited.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        ViewGroup container = rootView.findViewById(R.id.container);
        View credentialsLayout = inflater.inflate(R.layout.aws_import_layout, container, true);
        accessKeyField = credentialsLayout.findViewById(R.id.editForAccessKey);
        secretKeyField = credentialsLayout.findViewById(R.id.editForSecretKey);
        accessKeyValidator = new TextFieldValidator(accessKeyField);
        secretKeyValidator = new TextFieldValidator(secretKeyField);
        rootView.findViewById(R.id.regionLayout).setOnClickListener(this::onRegionClick);
        regionTextView = rootView.findViewById(R.id.regionTextView);

        accessKeyField.setText(viewModel.getAccessKeyLiveData().getValue());
        accessKeyField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Typing clears any error that a failed load left on the field.
                accessKeyField.setError(null);
                viewModel.getAccessKeyLiveData().setValue(editable.toString());
            }
        });

        secretKeyField.setText(viewModel.getSecretKeyLiveData().getValue());
        secretKeyField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                secretKeyField.setError(null);
                viewModel.getSecretKeyLiveData().setValue(editable.toString());
            }
        });

        // Tied to the view lifecycle, so the observers stop with the view and are added again for
        // each new one; each one gets the current value when it starts.
        viewModel.getAccessKeyLiveData().observe(getViewLifecycleOwner(), this::setAccessKey);
        viewModel.getSecretKeyLiveData().observe(getViewLifecycleOwner(), this::setSecretKey);
        viewModel.getRegionLiveData().observe(getViewLifecycleOwner(), this::onRegionChanged);

        // Checks storage rather than the view model, so keys that were typed but never saved leave
        // the fields editable.
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        byte[] access_key = storage.getBytes("aws_access_key", new byte[0]);
        setAccessKeyEditable(access_key.length == 0);
        byte[] secret_key = storage.getBytes("aws_secret_key", new byte[0]);
        setSecretKeyEditable(secret_key.length == 0);
    }

    /**
     * The view model is scoped to the activity, which RegionDialog shares, so a picked region
     * reaches onRegionChanged. Imported hosts go into a group named from R.string.aws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(getActivity()).get(AwsCredentialsViewModel.class);
        importOptions.group = new GroupDBModel(TermiusApplication.getTermiusAppContext().getString(R.string.aws));
        setHasOptionsMenu(getArguments().getBoolean("manage_credentials", false));
    }

    /**
     * Runs once the activity's layout exists, which addImportActionView needs in order to find its
     * container. The switch must exist before updateSaveSwitchVisibility runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addImportActionView();
        updateSaveSwitchVisibility();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.aws_import_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The forget item shows only when the argument is present and true; a missing argument hides
     * it.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem clearStoredCredentialsItem = menu.findItem(R.id.forget_aws_credentials);
        boolean clear = false;
        if (getArguments().containsKey("manage_credentials")) {
            clear = getArguments().getBoolean("manage_credentials", false);
        }
        clearStoredCredentialsItem.setVisible(clear);
    }

    /**
     * Forget deletes both keys and the bucket name from storage, then finishes the activity. The
     * method returns the base class result, whatever item was chosen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.forget_aws_credentials:
                KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
                storage.remove("aws_secret_key");
                storage.remove("aws_access_key");
                storage.remove("aws_s3_bucket_name");
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
        return handled;
    }

    public void onImportClick(View view) {
        startImport();
    }

    public void onSaveCredentialsChecked(CompoundButton buttonView, boolean isChecked) {
        viewModel.setSaveCredentials(isChecked);
    }

    public void onRegionClick(View view) {
        openRegionDialog();
    }

    private void openRegionDialog() {
        RegionDialog dialog = new RegionDialog(getActivity());
        dialog.show();
    }

    /**
     * An empty region shows the choose-region prompt; any other value replaces the label only when
     * it differs. The field then takes the label text. For example, "eu-west-1" sets both to
     * "eu-west-1", and an empty value leaves the prompt text in the field.
     */
    public void onRegionChanged(String region) {
        Timber.d("onChange region=%s", region);

        String rawRegionText = getString(R.string.choose_region);
        if (TextUtils.isEmpty(region) && !rawRegionText.equals(regionTextView.getText().toString())) {
            regionTextView.setText(R.string.choose_region);
        } else if (!regionTextView.getText().toString().equals(region)) {
            regionTextView.setText(region);
        }
        this.region = regionTextView.getText().toString();
    }

    /**
     * Reads the keys from the view model, which the text watchers keep in step with the fields. An
     * empty key runs validateInput and stops before anything is saved or loaded. Keys are saved
     * before the load starts, so they stay stored even if the load fails. forceLoad starts loading
     * at once.
     */
    protected void startImport() {
        String access_key = viewModel.getAccessKeyLiveData().getValue();
        String secret_key = viewModel.getSecretKeyLiveData().getValue();
        if (TextUtils.isEmpty(access_key) || TextUtils.isEmpty(secret_key)) {
            validateInput();
            return;
        }

        if (viewModel.isSaveCredentials()) {
            viewModel.saveCredentials(access_key, secret_key);
        }

        Bundle bundle = new Bundle();
        bundle.putString("access_key", access_key);
        bundle.putString("secret_key", secret_key);
        bundle.putString("regions", region);

        getLoaderManager().initLoader(1, bundle, this).forceLoad();
    }

}
