/*
 * Maps the pf_rule table to RuleDBModel rows: the constructor gives the shared base adapter its
 * table name, and createModel turns the cursor's current row into a rule.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.RuleDBModel;

/**
 * The pf_rule table.
 */
public class PFRulesDBAdapter extends DbAdapterAbstract<RuleDBModel> {

    public PFRulesDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "pf_rule");
    }

    @Override
    protected RuleDBModel createModel(Cursor cursor) {
        return new RuleDBModel(cursor);
    }
}
