/*
 * Builds a PFRulesAdapter from the given context, callback and database adapter. Each selected
 * rule is sent to SshNavigationDrawerActivity.editRule.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;

import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.fragments.rules.PFRulesAdapter;

class PFRulesAdapterListener extends PFRulesAdapter {
    final SshNavigationDrawerActivity this$0;

    PFRulesAdapterListener(SshNavigationDrawerActivity sshNavigationDrawerActivity, Context context, Callback callback, PFRulesDBAdapter pFRulesDBAdapter) {
        super(context, callback, pFRulesDBAdapter);
        this.this$0 = sshNavigationDrawerActivity;
    }

    @Override
    public void onRuleSelected(long id, RuleDBModel ruleDBModel) {
        // The id is dropped, so only the RuleDBModel reaches the activity.
        this.this$0.editRule(ruleDBModel);
    }
}
