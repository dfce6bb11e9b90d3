/*
 * Lets the user build a four-key shortcut and saves it into the shortcuts train table. The key,
 * drag and button listener objects each receive the fragment itself and work through its internal
 * keys, editKeys, toast and helper methods. onViewCreated must run before those listeners,
 * createShortcut or onResume are used, because it fills the lateinit view model, adapter, slot
 * views and grid controller. Saving stores the keys with an order below every existing one and
 * sets a flag on the activity-scoped view model. onStart then stretches the dialog window over the
 * screen with a transparent, padded background.
 */
package com.server.auditor.ssh.client.shortcuts

import android.app.Dialog
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel
import com.server.auditor.ssh.client.ui.AdaptiveGridController
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextViewStyler

class CreateShortcutsDialogFragment : DialogFragment() {
    // members
    private val shortcutsTrainDBAdapter: ShortcutsTrainDBAdapter
    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var createShortcutsViewModel: CreateShortcutsViewModel
    private lateinit var keysRecyclerAdapter: KeysRecyclerAdapter
    /**
     * The 4 is only an initial capacity; hasAllKeys is what demands exactly four entries.
     */
    internal val keys = ArrayList<String>(4)
    internal var toast: Toast? = null
    internal lateinit var editKeys: Array<KeyTextView>

    private lateinit var gridLayoutManagerComponent: AdaptiveGridController

    init {
        shortcutsTrainDBAdapter = App.getInstance().getShortcutsTrainDBAdapter()
    }

    /**
     * Both size and content must pass: three keys fail, and so do four keys with one empty, such
     * as "Ctrl", "", "a", "b".
     */
    private fun hasAllKeys(): Boolean {
        if (keys.size != 4) {
            return false
        }
        for (key in keys) {
            if (TextUtils.isEmpty(key)) {
                return false
            }
        }
        return true
    }

    internal fun closeFragment() {
        // On tablets the fragment is dismissed as a dialog; elsewhere the fragment manager's back
        // stack is popped instead.
        if (resources.getBoolean(R.bool.isTablet)) dismiss()
        else fragmentManager!!.popBackStack()
    }

    private fun setupKeysRecycler() {
        val keyClickListener =
                KeyClickListener(this)
        val keyLongClickListener =
                KeyLongClickListener(
                        this
                )
        val keyDragListener =
                KeyDragListener(this)
        keysRecyclerAdapter =
                KeysRecyclerAdapter(keyClickListener, keyLongClickListener, keyDragListener)
        // Fills the adapter before it is attached; onResume repeats this and then notifies the
        // view of the change.
        keysRecyclerAdapter.updateKeys()
        val keysRecyclerView =
                requireView().findViewById<RecyclerView>(R.id.grid_view_keys)
        keysRecyclerView.adapter = keysRecyclerAdapter
    }

    internal fun createShortcut(): Boolean {
        if (!hasAllKeys()) {
            return false
        }
        // Takes 100 below the stored minimum, so a minOrder of 0.0 gives -100.0 and the new row
        // has the smallest order value.
        val order: Double = shortcutsTrainDBAdapter.minOrder - 100
        val shortcut = ShortcutsTrainDBModel(keys.toTypedArray(), order)
        shortcutsTrainDBAdapter.add(shortcut)
        // Observers of shortcutsCreate on the shared view model learn that a row was added.
        createShortcutsViewModel.shortcutsCreate.value = true
        return true
    }

    internal fun updateSaveButton() {
        // Only the alpha changes; the save click listener stays attached either way.
        if (hasAllKeys()) {
            val save = requireView().findViewById<ImageView>(R.id.save)
            save.alpha = 1.0f
        } else {
            val save = requireView().findViewById<ImageView>(R.id.save)
            save.alpha = 0.5f
        }
    }

    /**
     * Places the toast centred above the view, 10 dp higher, relative to the window's visible
     * frame. For example, a view at x 200 and y 500 with width 100, a frame top of 50, a toast 60
     * by 40 and density 2 give px = 200 + 20 = 220 and py = 450 - 40 - 20 = 390.
     */
    internal fun positionToast(toast: Toast, view: View, window: Window) {
        // Get the reference frame for the window
        val r = Rect()
        window.decorView.getWindowVisibleDisplayFrame(r)

        // Use the view's location to obtain an on-screen cordinate
        // Assumes the toast view will have width&height = WRAP_CONTENT
        val loc = IntArray(2)
        view.getLocationInWindow(loc)
        var px = loc[0] - r.left
        var py = loc[1] - r.top

        // Get the full screen width/height from the current display's metrics
        val metrics = DisplayMetrics()
        val wm = window.windowManager
        wm.defaultDisplay.getMetrics(metrics)
        val w = metrics.widthPixels
        val h = metrics.heightPixels

        // Measure the actual onscreen size of the toast
        // Get the measure specs with object=WRAP_CONTENT, parent=Screen Width/Height
        val wSpec: Int = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.UNSPECIFIED)
        // UNSPECIFIED treats the screen size only as a hint, so the toast measures at its natural
        // size.
        val hSpec: Int = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.UNSPECIFIED)

        // Get the actual sizes to pos the toast based on the view's location
        // Here the default toast WRAP_CONTENT assumption is made
        toast.view.measure(wSpec, hSpec)
        val toastWidth = toast.view.measuredWidth
        val toastHeight = toast.view.measuredHeight
        px += (view.width - toastWidth) / 2
        py = (py - toastHeight - 10 * metrics.density).toInt()
        toast.setGravity(Gravity.TOP or Gravity.START, px, py)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.create_shortcuts_dialog_fullscreen, container, false)

        // Only phones, where the view fills the screen, inset for the system bars.
        view.fitsSystemWindows = !resources.getBoolean(R.bool.isTablet)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so the flag set in createShortcut outlives this fragment.
        createShortcutsViewModel = ViewModelProviders.of(activity!!).get(CreateShortcutsViewModel::class.java)

        setupKeysRecycler()

        editKeys = arrayOf<KeyTextView>(
                view.findViewById(R.id.key_edit1),
                view.findViewById(R.id.key_edit2),
                view.findViewById(R.id.key_edit3),
                view.findViewById(R.id.key_edit4)
        )
        for (keyTextView in editKeys) {
            // Each of the four slots starts out in the Initial state.
            keyTextView.state = KeyTextView.KeyState.Initial
        }

        val keyBackspace = view.findViewById<View>(R.id.key_backspace) as TextView
        KeyTextViewStyler.setTextColorByTheme("Non Terminal Light", keyBackspace)

        val storageManager = TermiusStorage.getInstance()
        // Theme id 0 gets the black icon, and any other id gets the light one.
        if (storageManager.getThemeId() == 0) {
            KeyTextViewStyler.setIconSpan(keyBackspace, R.drawable.ic_backspace_black)
        } else {
            KeyTextViewStyler.setIconSpan(keyBackspace, R.drawable.ic_backspace_light)
        }

        keyBackspace.setOnClickListener(BackspaceClickListener(this))

        // The safe call lets a layout without a cancel view skip this, while save must exist.
        view.findViewById<View>(R.id.cancel)?.setOnClickListener(CancelClickListener(this))
        view.findViewById<ImageView>(R.id.save).setOnClickListener(SaveClickListener(this))
        // Sets the starting alpha before any key is chosen.
        updateSaveButton()

        gridLayoutManagerComponent = AdaptiveGridController()
        gridLayoutManagerComponent.attach(
                activity,
                view.findViewById(R.id.grid_view_keys),
                activity!!.resources.getDimensionPixelSize(R.dimen.key_column_width)
        )
    }

    override fun onDestroyView() {
        // Detached before super tears the view down, while the grid view still exists.
        gridLayoutManagerComponent.detach()

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        keysRecyclerAdapter.updateKeys()
        keysRecyclerAdapter.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()

        // getDialog is null when the fragment is not shown as a dialog, so the window setup is
        // skipped then.
        if (dialog != null) {
            val window = dialog!!.window
            if (window != null) {
                val width = ViewGroup.LayoutParams.MATCH_PARENT
                val height = ViewGroup.LayoutParams.MATCH_PARENT
                window.setLayout(width, height)

                // The transparent background together with the decor view padding leaves an inset
                // margin around the content.
                dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val paddingHorizontal: Int =
                    resources.getDimension(R.dimen.create_shortcut_dialog_paddings).toInt()
                val paddingTop =
                    resources.getDimension(R.dimen.create_shortcut_dialog_padding_top).toInt()

                dialog!!.window!!.decorView.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingHorizontal)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // The title bar has to be removed here, before any content is set on the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }
}
