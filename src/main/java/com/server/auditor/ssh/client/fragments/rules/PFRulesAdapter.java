package com.server.auditor.ssh.client.fragments.rules;

import android.content.Context;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.listeners.LocalIdActionListener;

/**
 * The port-forwarding rules list's row actions: a rule's row is handed to onRuleSelected; removed
 * rules are marked for the sync, and the callback hears of it.
 */
public abstract class PFRulesAdapter implements LocalIdActionListener {

    /** Told when rules were removed. */
    public interface Callback {
        void onRulesChanged();
    }

    private final Callback callback;
    private final PFRulesDBAdapter dbAdapter;

    protected PFRulesAdapter(Context context, Callback callback, PFRulesDBAdapter dbAdapter) {
        this.callback = callback;
        this.dbAdapter = dbAdapter;
    }

    public abstract void onRuleSelected(long id, RuleDBModel rule);

    @Override
    public void onItemAction(long id) {
        RuleDBModel rule = dbAdapter.getItemByLocalId(id);
        if (rule != null) {
            onRuleSelected(id, rule);
        }
    }

    @Override
    public void onItemsAction(long[] ids) {
        for (long id : ids) {
            RuleDBModel rule = dbAdapter.getItemByLocalId(id);
            if (rule != null) {
                App.getInstance().getRuleApiAdapter().deleteItem(rule);
            }
        }
        callback.onRulesChanged();
        App.getInstance().getSyncServiceHelper().startFullSync();
    }
}
