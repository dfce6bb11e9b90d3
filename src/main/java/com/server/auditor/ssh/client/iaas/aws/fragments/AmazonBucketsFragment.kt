package com.server.auditor.ssh.client.iaas.aws.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.model.Bucket
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.aws.buckets.AwsCredentialsViewModel
import com.server.auditor.ssh.client.aws.buckets.BucketsFragment
import com.server.auditor.ssh.client.aws.buckets.ClearCredentialsClickListener
import com.server.auditor.ssh.client.aws.buckets.CredentialsHelper
import com.server.auditor.ssh.client.aws.buckets.ImportButtonClickListener
import com.server.auditor.ssh.client.aws.buckets.SaveCredentialsCheckListener
import com.server.auditor.ssh.client.aws.buckets.bucketCheck
import com.server.auditor.ssh.client.aws.region.RegionDialog
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment
import com.server.auditor.ssh.client.ui.layout.ScrollFragmentWithBg
import com.server.auditor.ssh.client.ui.hosts.picker.HostPickerContract
import com.server.auditor.ssh.client.widget.validation.TextFieldValidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

/**
 * Form for AWS access key, secret key, optional bucket name and region, all backed by
 * AwsCredentialsViewModel. Typing pushes text into the view model. View model observers push
 * values back into the widgets only when they differ, so both sides stay equal without looping.
 * Submitting runs the bucket check on a background dispatcher.
 */
class AmazonBucketsFragment : ScrollFragmentWithBg() {
    /**
     * Widget references are set in onCreateView and later read with !!, so the helpers that use
     * them must only run once the view exists.
     */
    private var accessKeyEdit: MaterialEditText? = null
    private var secretKeyEdit: MaterialEditText? = null
    private var bucketNameEdit: MaterialEditText? = null

    private var regionText: TextView? = null

    /**
     * Built in onViewCreated; showValidationErrors dereferences them, so next() must not run
     * before the view is created.
     */
    private var accessKeyValidator: TextFieldValidator? = null
    private var secretKeyValidator: TextFieldValidator? = null

    /**
     * Assigned in onCreateView; next(), saveCredentials and the companion getter throw
     * UninitializedPropertyAccessException if called earlier.
     */
    private lateinit var mAwsCredentialsViewModel: AwsCredentialsViewModel
    private var saveCredentialsSwitch: SwitchCompat? = null

    /**
     * Set only by newInstance and not stored in the fragment arguments, so an instance made any
     * other way holds null, and BucketsFragment.newInstance then receives null.
     */
    private var bucketChosenListener: HostPickerContract.BucketChosenListener? = null
    /**
     * Despite its name this holds a dispatcher backed by one thread, not a scope. Bucket checks
     * therefore run one at a time, in the order they are submitted, off the main thread.
     */
    private val coroutineScope = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    /**
     * Reads the keys from the view model rather than the widgets. For example, access key "AK" and
     * an empty secret go to showValidationErrors and make no network call. Both keys filled and
     * region "us-east-1" build credentials and launch the bucket check.
     */
    private fun next() {
        val accessKey = mAwsCredentialsViewModel.accessKeyLiveData?.value ?: ""
        val secretKey = mAwsCredentialsViewModel.secretKeyLiveData?.value ?: ""
        val bucketName = mAwsCredentialsViewModel.bucketNameLiveData?.value ?: ""
        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)) {
            showValidationErrors()
        } else {
            clearValidationErrors()
            // The region is checked only after both keys pass. An empty region shows an alert and
            // returns before any coroutine starts.
            val regionString = mAwsCredentialsViewModel.regionLiveData.value ?: ""
            if (regionString.isEmpty()) {
                AlertDialog.Builder(requireContext()).setMessage("Please select the region.").show()
                return
            }
            // Regions.fromName throws IllegalArgumentException for a name it does not know, so the
            // region string must be a valid region name.
            val region = Region.getRegion(Regions.fromName(regionString))
            val credentials = BasicAWSCredentials(accessKey, secretKey)
            // Each launch gets a fresh Job that is not kept, so this fragment never cancels a
            // check already in flight.
            CoroutineScope(coroutineScope + Job()).launch {
                // S3 checks the keys (and a named bucket) first: a named bucket is then handed to
                // the listener, else the bucket list opens; a refusal marks the fields.
                bucketCheck(this@AmazonBucketsFragment, credentials, region, bucketName, accessKey, secretKey)
            }
        }
    }

    /**
     * Clears only the key fields' errors; the region has no error marker to reset.
     */
    private fun clearValidationErrors() {
        accessKeyEdit!!.error = null
        secretKeyEdit!!.error = null
    }

    /**
     * next() calls this only when a key is empty. Each empty field gets the required_field error,
     * and the region toast appears in the same pass if no region is set either.
     */
    private fun showValidationErrors() {
        accessKeyValidator!!.validateResource(R.string.required_field) { !TextUtils.isEmpty(it) }
        secretKeyValidator!!.validateResource(R.string.required_field) { !TextUtils.isEmpty(it) }

        val region = mAwsCredentialsViewModel.regionLiveData.value
        if (TextUtils.isEmpty(region)) {
            Toast.makeText(requireContext(), R.string.incorrect_region, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The replace is committed only at STARTED or later. A check that finishes after onStop is
     * dropped, because committing after state is saved would throw IllegalStateException.
     */
    private fun openBucketsFragment() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            parentFragmentManager.beginTransaction()
                .replace(R.id.container, BucketsFragment.newInstance(bucketChosenListener))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit()
        }
    }

    private fun showInfoDialog() {
        RegionDialog.of(this).show()
    }

    /**
     * Does nothing unless the save switch is on. If either key is null, none of the three entries
     * is written. A null bucket name is stored as an empty byte array.
     */
    private fun saveCredentials() {
        if (mAwsCredentialsViewModel.isSaveCredentials) {
            val storage = TermiusStorage.getInstance().keyValueStorage
            val accessKey = mAwsCredentialsViewModel.accessKeyLiveData.value
            val secretKey = mAwsCredentialsViewModel.secretKeyLiveData.value
            val bucketName = mAwsCredentialsViewModel.bucketNameLiveData?.value ?: ""

            if (accessKey != null && secretKey != null) {
                // toByteArray encodes as UTF-8; onCreate reads these same entries back only to
                // test for emptiness.
                storage.putBytes(ACCESS_KEY_STORAGE_KEY, accessKey.toByteArray())
                storage.putBytes(SECRET_KEY_STORAGE_KEY, secretKey.toByteArray())
                storage.putBytes(BUCKET_NAME_STORAGE_KEY, bucketName.toByteArray())
            }
        }
    }

    /**
     * Inflates into a container in the host activity, outside this fragment's view. removeAllViews
     * first means repeated calls replace the action layout instead of stacking it. If the activity
     * has no such container, the switch and button are never wired.
     */
    private fun setupSaveCredentialsView() {
        val container = (requireContext() as Activity).findViewById<ViewGroup>(R.id.import_action_container)
        if (container != null) {
            val inflater = LayoutInflater.from(container.context)
            container.removeAllViews()
            val root = inflater.inflate(R.layout.aws_view_buckets_action_layout, container, true)
            val actionContainer = root as ViewGroup
            saveCredentialsSwitch = actionContainer.findViewById(R.id.save_credentials_switch)
            // The switch starts from the view model's flag, and SaveCredentialsCheckListener
            // handles later toggles.
            saveCredentialsSwitch!!.isChecked = mAwsCredentialsViewModel.isSaveCredentials
            saveCredentialsSwitch!!.setOnCheckedChangeListener(SaveCredentialsCheckListener(this))
            actionContainer.findViewById<View>(R.id.view_buckets_button)!!.setOnClickListener(ImportButtonClickListener(this))
        }
    }

    /**
     * Shows the switch while either key is empty and hides it once both are filled. For example,
     * access "AK" with an empty secret gives VISIBLE, and "AK" with "SK" gives GONE.
     */
    private fun updateSaveCredentialsVisibility() {
        val accessKey = mAwsCredentialsViewModel.accessKeyLiveData.value
        val secretKey = mAwsCredentialsViewModel.secretKeyLiveData.value

        saveCredentialsSwitch!!.visibility =
            if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)) {
                View.VISIBLE
            } else View.GONE

    }

    /**
     * The inequality guard stops an echo: setText fires the TextWatcher, which calls setAccessKey,
     * which would notify this observer again.
     */
    private fun updateAccessKeyField(value: String?) {
        if (accessKeyEdit!!.text!!.toString() != value) {
            accessKeyEdit!!.setText(value)
            updateSaveCredentialsVisibility()
        }
    }

    /**
     * An empty or null region shows the choose_region placeholder; any other value is shown as the
     * region name. Each branch writes only when the displayed text differs, for the same echo
     * reason as the key fields.
     */
    private fun updateRegionText(value: String?) {
        val chooseRegion = getString(R.string.choose_region)
        if (TextUtils.isEmpty(value) && chooseRegion != regionText!!.text.toString()) {
            regionText!!.setText(R.string.choose_region)
            return
        }
        if (!TextUtils.isEmpty(value) && regionText!!.text.toString() != value) {
            regionText!!.text = value
        }
    }

    private fun updateSecretKeyField(value: String?) {
        if (secretKeyEdit!!.text!!.toString() != value) {
            secretKeyEdit!!.setText(value)
            updateSaveCredentialsVisibility()
        }
    }

    /**
     * A null widget text counts as "". A null value is not equal to "", so setText(null) runs,
     * which clears the field; the watcher then sends setSpecificBucket an empty string.
     */
    private fun updateBucketNameField(value: String?) {
        if ((bucketNameEdit?.text?.toString() ?: "") != value) {
            bucketNameEdit?.setText(value)
        }
    }

    /**
     * The fields are seeded before the watchers are attached, so the seeding does not write back
     * into the view model. When the observers are added afterwards and deliver the current values,
     * the fields already match, so the guards skip setText.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.aws_import_layout, container, false)

        accessKeyEdit = view.findViewById(R.id.editForAccessKey)
        secretKeyEdit = view.findViewById(R.id.editForSecretKey)
        bucketNameEdit = view.findViewById(R.id.specific_bucket_name)
        val regionLayout = view.findViewById<LinearLayout>(R.id.regionLayout)
        regionLayout!!.setOnClickListener { showInfoDialog() }
        regionText = view.findViewById(R.id.regionTextView)

        // Must run before the seeding, watchers and observers below, which all read this view
        // model.
        mAwsCredentialsViewModel = AwsCredentialsViewModel.of(this)

        accessKeyEdit?.setText(mAwsCredentialsViewModel.accessKeyLiveData.value)
        secretKeyEdit?.setText(mAwsCredentialsViewModel.secretKeyLiveData.value)
        bucketNameEdit?.setText(mAwsCredentialsViewModel.bucketNameLiveData.value)

        accessKeyEdit?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mAwsCredentialsViewModel.setAccessKey(s?.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        secretKeyEdit?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mAwsCredentialsViewModel.setSecretKey(s?.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        bucketNameEdit?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mAwsCredentialsViewModel.setSpecificBucket(s?.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        mAwsCredentialsViewModel.accessKeyLiveData.let {
            it.observe(viewLifecycleOwner, Observer { value -> updateAccessKeyField(value) })
        }

        mAwsCredentialsViewModel.secretKeyLiveData.let {
            it.observe(viewLifecycleOwner, Observer { value -> updateSecretKeyField(value) })
        }

        mAwsCredentialsViewModel.regionLiveData.let {
            it.observe(viewLifecycleOwner, Observer { value -> updateRegionText(value) })
        }

        // The safe call here differs from the direct access a few lines up; the effect is the same
        // whenever bucketNameLiveData is non-null.
        mAwsCredentialsViewModel.bucketNameLiveData?.let {
            it.observe(viewLifecycleOwner, Observer { value -> updateBucketNameField(value) })
        }

        return wrapInScrollWithBackground(view)
    }

    /**
     * Called only when onCreate enabled the menu, that is, when stored keys exist.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.aws_import_menu, menu)
    }

    /**
     * The validators wrap the edits found in onCreateView, so they cannot be created earlier.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        accessKeyValidator = TextFieldValidator(accessKeyEdit!!)
        secretKeyValidator = TextFieldValidator(secretKeyEdit!!)
    }

    /**
     * Only the forget item is handled: it returns true whether or not the user confirms. Every
     * other item returns false, leaving it to other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.forget_aws_credentials -> {
                // On confirmation the region and bucket are reset in the view model first;
                // ClearCredentialsClickListener then handles the rest with the same dialog and
                // button.
                val onClickListener =
                    DialogInterface.OnClickListener { dialog, which ->
                        mAwsCredentialsViewModel.setRegion("")
                        mAwsCredentialsViewModel.setSpecificBucket("")
                        ClearCredentialsClickListener(this, item).onClick(dialog, which)
                    }


                CredentialsHelper.showForgetCredentialsDialog(requireContext(), onClickListener)
                return true
            }
        }
        return false
    }

    /**
     * Runs after onCreateView, so the view model is ready when setupSaveCredentialsView reads
     * isSaveCredentials.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupSaveCredentialsView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val storage = TermiusStorage.getInstance().keyValueStorage
        // The options menu only offers forgetting credentials, so show it when some are stored
        val hasKeys: Boolean = storage.getBytes(ACCESS_KEY_STORAGE_KEY, ByteArray(0)).isNotEmpty() ||
                storage.getBytes(SECRET_KEY_STORAGE_KEY, ByteArray(0)).isNotEmpty()
        setHasOptionsMenu(hasKeys)
    }

    /**
     * Shuts down the single-thread executor. A next() call after this could not dispatch its
     * coroutine.
     */
    override fun onDestroy() {
        super.onDestroy()
        coroutineScope.close()
    }

    companion object {
        /** The form's members for the bucket check coroutines and the form's listeners. */
        @JvmStatic
        fun getAccessKeyEdit(fragment: AmazonBucketsFragment): MaterialEditText? = fragment.accessKeyEdit

        @JvmStatic
        fun getSecretKeyEdit(fragment: AmazonBucketsFragment): MaterialEditText? = fragment.secretKeyEdit

        @JvmStatic
        fun getBucketNameEdit(fragment: AmazonBucketsFragment): MaterialEditText? = fragment.bucketNameEdit

        @JvmStatic
        fun getCredentialsViewModel(fragment: AmazonBucketsFragment): AwsCredentialsViewModel =
            fragment.mAwsCredentialsViewModel

        @JvmStatic
        fun getBucketChosenListener(fragment: AmazonBucketsFragment): HostPickerContract.BucketChosenListener? =
            fragment.bucketChosenListener

        @JvmStatic
        fun callSubmitCredentials(fragment: AmazonBucketsFragment) = fragment.next()

        @JvmStatic
        fun callSaveCredentials(fragment: AmazonBucketsFragment) = fragment.saveCredentials()

        @JvmStatic
        fun callOpenBucketsFragment(fragment: AmazonBucketsFragment) = fragment.openBucketsFragment()

        @JvmStatic
        fun callUpdateSaveVisibility(fragment: AmazonBucketsFragment) = fragment.updateSaveCredentialsVisibility()

        /**
         * The listener is set through apply after construction rather than through arguments, so
         * only instances built here carry it.
         */
        fun newInstance(
            onBucketChosenListener: HostPickerContract.BucketChosenListener
        ): AmazonBucketsFragment {
            return AmazonBucketsFragment().apply {
                bucketChosenListener = onBucketChosenListener
            }
        }

        /**
         * These keys are shared by saveCredentials, which writes them, and onCreate, which reads
         * them.
         */
        const val SECRET_KEY_STORAGE_KEY = "aws_secret_key"
        const val ACCESS_KEY_STORAGE_KEY = "aws_access_key"
        const val BUCKET_NAME_STORAGE_KEY = "aws_s3_bucket_name"
    }

}
