/*
 * Lists the tags that are not deleted in a RecyclerView and marks the caller's preselected tags. A
 * floating button opens a create dialog, and swiping a row reveals edit and delete actions.
 * setTags must run before the view is created, because onCreateView gives its listener to the
 * TagAdapter and marks its tags as selected. Both dialogs attach a custom handler to the positive
 * button after show(), so a failed check keeps the dialog open. New tags are added to the local
 * tag database, with a fallback to a same-titled tag whose deletion failed. Edits go through the
 * tag API adapter and notify the TagListener.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.SwipeItemCallback;
import com.server.auditor.ssh.client.adapters.TagAdapter;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TagManagerFragment extends Fragment implements ConnectionListener {

    /**
     * Keeps no state, so one instance serves both the create and edit dialogs.
     */
    private static final InputFilter ALPHANUMERIC_FILTER = new AlphanumericInputFilter();

    private View rootView;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    TagAdapter adapter;
    TagListener tagListener;
    /**
     * The caller's preselected tags, copied in setTags and marked in onCreateView.
     */
    private final List<TagDBModel> tags = new ArrayList<>();

    private TagDBModel restoreDeletedTag(TagDBModel newTag) {
        // Searches tags whose deletion failed for the new tag's title. Each match gets status 1,
        // the last match is returned, and newTag is returned unchanged when none match.
        List<TagDBModel> deletedTags = App.getInstance().getTagDBAdapter().getItemListDeleteFailed();

        TagDBModel updateTagModel = null;
        for (TagDBModel tagDBModel : deletedTags) {
            if (newTag.getTitle().equals(tagDBModel.getTitle())) {
                updateTagModel = tagDBModel;
                updateTagModel.setStatus(1);
            }
        }

        return updateTagModel == null ? newTag : updateTagModel;
    }

    void showEditTagDialog(Context context, final TagDBModel selectedTagModel) {
        final View editNameLayout = View.inflate(context, R.layout.edit_text_dialog, null);
        final EditText editTagName = (EditText) editNameLayout.findViewById(R.id.editTextDialog);
        editTagName.setHint(R.string.new_tag);
        editTagName.setFilters(new InputFilter[]{ALPHANUMERIC_FILTER});
        editTagName.setText(selectedTagModel.getTitle());
        // Places the cursor after the prefilled title.
        editTagName.setSelection(editTagName.getText().length());

        AlertDialog editDialog = new AlertDialog.Builder(context)
                .setView(editNameLayout)
                .setTitle(R.string.edit_tag)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        Window editTagDialogWindow = editDialog.getWindow();
        // Shows the soft keyboard as soon as the dialog opens.
        editTagDialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        editDialog.show();
        // getButton works only after show(). Setting this listener replaces the button's default
        // close-on-click, so the dialog closes only when the handler dismisses it.
        editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new EditTagClickListener(this, editTagName, selectedTagModel, editDialog));
    }

    private void selectTags(List<TagDBModel> selectedTags, TagAdapter tagAdapter) {
        for (TagDBModel tagDBModel : selectedTags) {
            // Tags not found in the adapter give -1 and are skipped.
            int index = tagAdapter.indexOf(tagDBModel);

            if (index != -1) {
                TagDBModel selectedItem = tagAdapter.getTag(index);
                selectedItem.setSelected(true);
            }
        }
        // Refreshes the options menu, then redraws the list so the new selection flags appear.
        getActivity().invalidateOptionsMenu();
        tagAdapter.notifyDataSetChanged();
    }

    boolean addNewTag(EditText editTagName, TagAdapter tagAdapter) {
        // Works on a copy, so replaceTags receives a new list that includes the added tag.
        List<TagDBModel> tagModelList = new ArrayList<>(tagAdapter.getTags());

        String newTagName = editTagName.getText().toString().trim();

        // An empty trimmed name is the only case that returns false. A title already in the list
        // returns true without adding anything: typing "dev" when "dev" exists closes the dialog
        // with no change.
        if (TextUtils.isEmpty(newTagName)) {
            editTagName.setError(editTagName.getContext()
                    .getString(R.string.error_empty_tag_name));
            return false;
        }

        TagDBModel duplicateTag = null;
        for (TagDBModel duplicate : tagModelList) {
            if (duplicate.getTitle().equals(newTagName)) {
                duplicateTag = duplicate;
                break;
            }
        }

        if (duplicateTag == null) {
            TagDBModel tagDBModel = createOrFindTag(newTagName);

            tagModelList.add(tagDBModel);
            tagAdapter.replaceTags(tagModelList);
        }

        getActivity().invalidateOptionsMenu();
        tagAdapter.notifyDataSetChanged();

        return true;
    }

    boolean saveEditedTag(EditText editTagName, TagDBModel selectedTagModel, TagAdapter tagAdapter) {
        List<TagDBModel> tagModelList = new ArrayList<>(tagAdapter.getTags());

        // Trimmed only for the checks below; the title is later set from the field's text as
        // typed.
        String editedTagName = editTagName.getText().toString().trim();

        if (TextUtils.isEmpty(editedTagName)) {
            editTagName.setError(editTagName.getContext()
                    .getString(R.string.error_empty_tag_name));
            return false;
        }

        // Any tag in the adapter with this title, including the tag being edited, rejects the
        // name.
        for (TagDBModel tagDBModel : tagModelList) {
            if (tagDBModel.getTitle().equals(editedTagName)) {
                editTagName.setError(editTagName.getContext().getString(R.string.error_duplicate_tag_name));
                return false;
            }
        }

        if (selectedTagModel != null) {
            selectedTagModel.setTitle(editTagName.getText().toString());
            App.getInstance().getTagApiAdapter().putItem(selectedTagModel);
        }

        // tagListener comes from setTags, and this call runs even when selectedTagModel is null.
        tagListener.onTagUpdated(selectedTagModel);

        tagAdapter.notifyDataSetChanged();

        return true;
    }

    private void showCreateTagDialog(Context context) {
        final View newTagNameLayout = View.inflate(context, R.layout.edit_text_dialog, null);
        final EditText editTagName = (EditText) newTagNameLayout.findViewById(R.id.editTextDialog);
        editTagName.setHint(R.string.new_tag);
        editTagName.setFilters(new InputFilter[]{ALPHANUMERIC_FILTER});
        // The field starts empty, so this puts the cursor at position 0.
        editTagName.setSelection(editTagName.getText().length());

        AlertDialog newTagDialog = new AlertDialog.Builder(context)
                .setView(newTagNameLayout)
                .setTitle(R.string.create_new_tag)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        Window tagDialogWindow = newTagDialog.getWindow();
        tagDialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        newTagDialog.show();

        // The same after-show handler setup as the edit dialog, so an empty name keeps this dialog
        // open.
        newTagDialog.getButton(AlertDialog.BUTTON_POSITIVE).
                setOnClickListener(new CreateTagClickListener(this, editTagName, newTagDialog));
    }

    private TagDBModel createOrFindTag(String newTagName) {
        TagDBModel currentTag = new TagDBModel(newTagName);

        try {
            // Stores the database id returned by add on the new model.
            currentTag.setIdInDatabase(App.getInstance().getTagDBAdapter().add(currentTag));
        } catch (Exception exception) {
            // Reuse a tag with the same title whose deletion failed.
            TagDBModel existedTag = restoreDeletedTag(currentTag);

            // Any exception from add switches to the deleted-tag lookup, which returns either a
            // revived tag with the same title or the unsaved new model.
            currentTag = existedTag != null ? existedTag : currentTag;
        }

        return currentTag;
    }

    @Override
    public int getTitleResId() {
        return R.string.select_tags;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_modern_tag_manager, container, false);
        // Pan mode moves the window over the keyboard instead of resizing it.
        getActivity().getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        fab = (FloatingActionButton) rootView.findViewById(R.id.tags_fab);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.tags_recycler_view);

        // The adapter gets the listener from setTags, so that call must come first.
        adapter = new TagAdapter(
                App.getInstance().getTagDBAdapter().getItemListWhichNotDeleted(),
                tagListener
        );

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Runs after the adapter is built, because marking looks up the preselected tags in it.
        selectTags(tags, adapter);

        // One SwipeItemCallback instance is shared by the touch helper and the decoration, so the
        // decoration draws the buttons of the swipe in progress.
        SwipeItemCallback swipeItemCallback = new SwipeItemCallback(
                new TagSwipeCallback(TagManagerFragment.this)
        );

        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeItemCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new TagItemDecoration(TagManagerFragment.this, swipeItemCallback));

        fab.setOnClickListener(new ThirdButtonClickListener(this));
        return rootView;
    }

    public void setTags(TagListener tagListener, Collection<TagDBModel> tagModels) {
        // Replaces the previous preselection by copying the given elements into the fragment's own
        // list.
        this.tagListener = tagListener;
        this.tags.clear();
        this.tags.addAll(tagModels);
    }

    public void onFabClick(View v) {
        // Opens the create dialog with the host activity as its context.
        showCreateTagDialog(getActivity());
    }

    public interface TagListener {
        void onTagsSelected(List<TagDBModel> selectedTags);

        void onTagUpdated(TagDBModel tag);

        void onTagDeleted(TagDBModel tag);
    }
}
