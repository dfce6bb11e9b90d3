package com.server.auditor.ssh.client.ssh.terminal.history;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The session's past commands as snippet items: each command is the title and the script, its
 * place in the history its id.
 */
class CommandsLoader extends AsyncTaskLoader<List<SnippetItem>> {
    private final CommandHistoryFragment.CommandsProvider provider;

    CommandsLoader(Context context, CommandHistoryFragment.CommandsProvider provider) {
        super(context);
        this.provider = provider;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<SnippetItem> loadInBackground() {
        List<SnippetItem> items = new ArrayList<>();
        List<String> commands = provider.getCommands();
        if (commands != null) {
            for (int i = 0; i < commands.size(); i++) {
                items.add(new SnippetItem(commands.get(i), commands.get(i), i, false));
            }
        }
        return items;
    }
}
