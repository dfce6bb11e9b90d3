/*
 * Editor widget for a host's tags, made of a chip text field with suggestions and a chooser
 * button. A click on the container, the button or the chip field opens TagManagerFragment in
 * content_frame, passing the current chips and a TagsEditorCallback that writes changes back into
 * hostEditModel. Both setFragmentManager and setHostEditModel must be called before the chooser is
 * opened. getTagsList turns chips into stored tags and saves unknown titles, and
 * getTagsForConnection loads a connection's tags from the database.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.editor.EditorDataHolder;
import com.server.auditor.ssh.client.settings.terminal.TagManagerFragment;
import com.server.auditor.ssh.client.widget.TagChipsCompletionView;
import com.server.auditor.ssh.client.widget.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagsEditorLayout extends LinearLayout {

    private LinearLayout tagsContainer;
    private ImageButton chooserButton;
    private TagChipsCompletionView tagsView;

    private ArrayAdapter<TagDBModel> suggestionAdapter;
    private TagDBAdapter tagDbAdapter;
    private FragmentManager fragmentManager;
    /**
     * Left package-private because TagsEditorCallback reads and replaces its tags list.
     */
    EditorDataHolder hostEditModel;

    private Context context;

    public TagsEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public TagsEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public TagsEditorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * For connection id 7, this builds the where clause host_id=7 AND status!=2 and reads the
     * matching tag-host links. It resolves each link's tag by local id and returns the tags sorted
     * by their natural order.
     */
    public static List<TagDBModel> getTagsForConnection(Connection connection) {
        String where = String.format(
                "%s=%s AND %s!=%s",
                "host_id",
                connection.getId(),
                "status",
                2
        );
        List<TagHostDBModel> relatedTags = App.getInstance().getTagHostDBAdapter().getItemList(where);

        List<TagDBModel> resultTags = new ArrayList<>();

        for (TagHostDBModel tagHostRelation : relatedTags)
            resultTags.add(App.getInstance().getTagDBAdapter().getItemByLocalId(tagHostRelation.getTagId()));

        Collections.sort(resultTags);

        return resultTags;
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because this view is passed as the root, the inflated content is attached to this layout
        // and this layout is returned, so tagsContainer is the layout itself.
        tagsContainer = (LinearLayout) inflater.inflate(R.layout.tags_editor_item_layout, this);

        chooserButton = (ImageButton) tagsContainer.findViewById(R.id.tag_chooser_image_button);
        tagsView = (TagChipsCompletionView) tagsContainer.findViewById(R.id.tags_chips_multi_auto_complete);

        tagDbAdapter = App.getInstance().getTagDBAdapter();
        suggestionAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, new ArrayList<TagDBModel>());
        tagsView.setAdapter(suggestionAdapter);

        // A single listener instance serves all three views, so a tap anywhere on the widget opens
        // the chooser.
        TagsEditorClickListener tagsEditorClickListener = new TagsEditorClickListener();
        tagsContainer.setOnClickListener(tagsEditorClickListener);
        chooserButton.setOnClickListener(tagsEditorClickListener);
        tagsView.setOnClickListener(tagsEditorClickListener);
        tagsView.allowDuplicates(false);
        tagsView.setTokenClickStyle(TokenCompleteTextView.TokenDeleteStyle.Delete);

        Context context = tagsView.getContext();
        // The chip field's text color comes from the theme's clickableLayoutTitleColor. If the
        // theme lacks that attribute, getInt returns 0, which is fully transparent.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{
                R.attr.clickableLayoutTitleColor,
        });
        final int colorDefaultValue = 0;

        int textColor = attributes.getInt(0, colorDefaultValue);
        // The TypedArray is recycled once its value has been read, and it must not be used after
        // that.
        attributes.recycle();
        tagsView.setTextColor(textColor);
    }

    private void openTagChooser() {
        // Resolving chips through getTagsList can save new tags to the database before the chooser
        // even opens.
        List<TagDBModel> tagLables = getTagsList();

        TagManagerFragment tagManagerFragment = new TagManagerFragment();
        tagManagerFragment.setTags(new TagsEditorCallback(this), tagLables);

        // The transaction replaces content_frame and is added to the back stack, so Back returns
        // to this editor. fragmentManager must already be set.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, tagManagerFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Every current chip is removed, working from a copy of getObjects so that removing chips does
     * not change the list being walked. The given tags are then added in order. A null list leaves
     * the field empty, and a tag whose add throws is skipped while the rest are still added.
     */
    public void setTagChips(List<TagDBModel> tags) {
        List<Object> current = new ArrayList<>();
        current.addAll(tagsView.getObjects());
        for (Object tag : current) {
            tagsView.removeObject(tag);
        }

        if (tags != null) {
            for (TagDBModel tag : tags) {
                try {
                    tagsView.addObject(tag);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * performCompletion runs before the chips are read, and chips titled default_empty_tag are
     * dropped. For example, a chip 'prod' with no database id is marked selected and looked up by
     * title. If a stored 'prod' exists, that instance is used; otherwise the chip is posted
     * through the tag API adapter and read back by the returned local id.
     */
    public List<TagDBModel> getTagsList() {
        tagsView.performCompletion();
        List result = tagsView.getObjects();
        List<TagDBModel> resultTags = new ArrayList<>();
        if (result != null) {
            for (TagDBModel tagLabel : (List<TagDBModel>) result) {
                if (tagLabel.getTitle().equals("default_empty_tag")) {
                    continue;
                }
                // a tag not stored yet is replaced by a stored one with the same title, or saved as new
                if (tagLabel.getIdInDatabase() <= 0) {
                    tagLabel.setSelected(true);
                    TagDBModel existingTagLabel = App.getInstance().getTagDBAdapter().getDBItemByLabel(tagLabel.getTitle());
                    if (existingTagLabel == null) {
                        long tagId = App.getInstance().getTagApiAdapter().postItem(tagLabel);
                        tagLabel = App.getInstance().getTagDBAdapter().getItemByLocalId(tagId);
                    } else {
                        tagLabel = existingTagLabel;
                    }
                }
                resultTags.add(tagLabel);
            }
        }
        return resultTags;
    }

    public void setHostEditModel(EditorDataHolder model) {
        this.hostEditModel = model;
    }

    /**
     * Replaces the model's tag list outright, so hostEditModel must be set first.
     */
    public void setTags(List<TagDBModel> tags) {
        hostEditModel.tags = tags;
    }

    private class TagsEditorClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            openTagChooser();
        }
    }
}
