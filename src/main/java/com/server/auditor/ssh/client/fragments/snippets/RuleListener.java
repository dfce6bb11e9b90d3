/*
 * Applies rule edits from RulesAdapter rows to the fragment's shared ruleItems and then notifies
 * the adapter. Adding and removing keep the add-rule row last. Value changes always store a
 * non-zero value, but store 0 only for rows before the last rule.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.knocking.ExecutionResult;
import com.server.auditor.ssh.client.knocking.KnockRule;

class RuleListener implements RulesAdapter.RuleCallbacks {
    final PortKnockingFragment fragment;

    RuleListener(PortKnockingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAddRule() {
        // Inserts a port-0 TCP rule just before the add-rule row. With [label, rule, add], the new
        // rule lands at index 2 and the list grows to four.
        fragment.ruleItems.add(fragment.ruleItems.size() - 1, new RulesAdapter.RuleItem(new KnockRule(0, ExecutionResult.TCP)));
        fragment.rulesAdapter.notifyItemInserted(fragment.ruleItems.size() - 2);
    }

    @Override
    public void onRemoveRule(int ruleIndex) {
        // The last index is the add-rule row, so removal requests for it are ignored.
        if (fragment.ruleItems.size() > 1 && ruleIndex < fragment.ruleItems.size() - 1) {
            fragment.ruleItems.remove(ruleIndex);
            fragment.rulesAdapter.notifyItemRemoved(ruleIndex);
        }
    }

    @Override
    public void onRuleValueChanged(int ruleIndex, int value) {
        if (ruleIndex < 0 || ruleIndex >= fragment.ruleItems.size()) {
            return;
        }
        // Traced case by case: a non-zero value is stored by either branch. A 0 is stored only
        // when ruleIndex is below size - 2, the last rule's index. In [label, 1000, 2000, add],
        // clearing index 1 stores 0, while clearing index 2 keeps 2000.
        if (value == 0 ||
                fragment.ruleItems.get(ruleIndex).rule.getValue() == 0) {
            if (value == 0 ||
                    fragment.ruleItems.get(ruleIndex).rule.getValue() != 0) {
                if (value == 0 && ruleIndex < fragment.ruleItems.size() - 2) {
                    fragment.ruleItems.get(ruleIndex).rule.setValue(value);
                }
            } else {
                fragment.ruleItems.get(ruleIndex).rule.setValue(value);
            }
        } else {
            fragment.ruleItems.get(ruleIndex).rule.setValue(value);
        }
        fragment.rulesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRuleTypeChanged(int ruleIndex, ExecutionResult type) {
        if (ruleIndex < 0 || ruleIndex >= fragment.ruleItems.size()) {
            return;
        }
        KnockRule rule = fragment.ruleItems.get(ruleIndex).rule;
        switch (type) {
            case TCP: {
                rule.setType(ExecutionResult.TCP);
                break;
            }
            case UDP: {
                rule.setType(ExecutionResult.UDP);
                break;
            }
            case Pause: {
                rule.setType(ExecutionResult.Pause);
                break;
            }
        }
        fragment.rulesAdapter.notifyDataSetChanged();
    }
}
