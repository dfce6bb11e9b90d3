/*
 * Tag manager listener that keeps the tag list in the layout's shared edit model in step with the
 * tag manager. A renamed tag gets its new title, a confirmed selection replaces the list with only
 * the selected tags, and a deleted tag is removed from the list.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.settings.terminal.TagManagerFragment;

import java.util.ArrayList;
import java.util.List;

class TagsEditorCallback implements TagManagerFragment.TagListener {

    final TagsEditorLayout tagsLayout;

    TagsEditorCallback(TagsEditorLayout tagsEditorLayout) {tagsLayout = tagsEditorLayout;}

    @Override
    public void onTagUpdated(TagDBModel tagDBModel) {
        for (TagDBModel currentTag : tagsLayout.hostEditModel.tags) {
            // Tags are matched by database id, so every entry with that id is renamed, including
            // duplicates.
            if (currentTag.getIdInDatabase() == tagDBModel.getIdInDatabase()) {
                currentTag.setTitle(tagDBModel.getTitle());
            }
        }
    }

    @Override
    public void onTagsSelected(List<TagDBModel> tags) {
        List<TagDBModel> sellectedOnly = new ArrayList<>();
        for (TagDBModel tag : tags) {
            if (tag.isSelected()) {
                sellectedOnly.add(tag);
            }
        }
        tagsLayout.setTags(sellectedOnly);
    }

    @Override
    public void onTagDeleted(TagDBModel tagDBModel) {
        tagsLayout.hostEditModel.tags.remove(tagDBModel);
    }
}
