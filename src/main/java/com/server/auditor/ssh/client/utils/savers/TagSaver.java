package com.server.auditor.ssh.client.utils.savers;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a host's tags the given list: new tags are saved (a tag whose title exists is reused),
 * missing links are added and links to tags not in the list are deleted.
 */
public class TagSaver {

    public static void saveTags(long hostId, List<TagDBModel> tags) {
        App app = App.getInstance();
        List<Long> tagIds = new ArrayList<>();
        for (TagDBModel tag : tags) {
            TagDBModel saved = tag.getIdInDatabase() != -1 ? tag
                    : app.getTagDBAdapter().getDBItemByLabel(tag.getTitle());
            tagIds.add(saved != null ? saved.getIdInDatabase() : app.getTagApiAdapter().postItem(tag));
        }
        for (TagHostDBModel link : app.getTagHostDBAdapter().getItemListByHostId(hostId)) {
            if (!tagIds.remove(link.getTagId())) {
                app.getTagHostApiAdapter().deleteItem(link);
            }
        }
        for (Long tagId : tagIds) {
            app.getTagHostApiAdapter().postItem(new TagHostDBModel(tagId, hostId));
        }
    }
}
