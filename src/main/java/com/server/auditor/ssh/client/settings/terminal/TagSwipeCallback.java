/*
 * Handles the two swipe actions on tag rows. Delete removes the row's tag from the adapter,
 * deletes each not-deleted tag-host link with that tag's id, deletes the tag through the API
 * adapter and reports it to the fragment's listener. Edit opens the fragment's edit dialog for the
 * row's tag.
 */
package com.server.auditor.ssh.client.settings.terminal;

import com.server.auditor.ssh.client.adapters.SwipeCallbackBase;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;

class TagSwipeCallback extends SwipeCallbackBase {
    final TagManagerFragment tagManager;

    TagSwipeCallback(TagManagerFragment tagManager) {
        this.tagManager = tagManager;
    }

    @Override
    public void onDeleteClick(int position) {
        // Read before removal, because the position then refers to the next tag.
        TagDBModel removedTag = tagManager.adapter.getTags().get(position);
        tagManager.adapter.getTags().remove(position);
        tagManager.adapter.notifyItemRemoved(position);
        // Rebinding from the removed position onward updates later rows whose positions shifted
        // down by one.
        tagManager.adapter.notifyItemRangeChanged(position, tagManager.adapter.getItemCount());
        // Links are removed before the tag itself, and only links not already marked deleted are
        // checked.
        for (TagHostDBModel tagHostDBModel : App.getInstance().getTagHostDBAdapter().getItemListWhichNotDeleted()) {
            if (tagHostDBModel.getTagId() == removedTag.getIdInDatabase()) {
                App.getInstance().getTagHostApiAdapter().deleteItem(tagHostDBModel);
            }
        }
        App.getInstance().getTagApiAdapter().deleteItem(removedTag);
        tagManager.tagListener.onTagDeleted(removedTag);
    }

    @Override
    public void onEditClick(int position) {
        tagManager.showEditTagDialog(tagManager.getActivity(), tagManager.adapter.getTags().get(position));
    }
}
