/*
 * Drives the knock editor's RecyclerView from a list of row items that the caller owns; each
 * item's kind follows from which of its fields are set. Rule rows report value edits, type cycling
 * and removal to the callbacks by adapter position. A touch-down on a row's handle asks the drag
 * listener to start a drag, and the caller then reorders through moveItem. The adapter changes the
 * list only in moveItem, so the callbacks are left to change the list and notify the adapter for
 * everything else.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.knocking.ExecutionResult;
import com.server.auditor.ssh.client.knocking.KnockRule;

import java.util.Collections;
import java.util.List;

/**
 * The knock editor's rows: a label, one row per rule (its port or pause, its type, a remove button
 * and a drag handle) and the add-rule row. Edits go to the callbacks, which change the list.
 */
public class RulesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids: getViewType picks one for each row, and onCreateViewHolder inflates a layout
     * by it.
     */
    static final int TYPE_RULE = 0;
    static final int TYPE_LABEL = 1;
    static final int TYPE_ADD = 2;

    /** What the rows ask of the editor. */
    public interface RuleCallbacks {
        void onAddRule();

        void onRemoveRule(int ruleIndex);

        void onRuleValueChanged(int ruleIndex, int value);

        void onRuleTypeChanged(int ruleIndex, ExecutionResult type);
    }

    /** One row: a rule, a label (its text) or, with neither, the add-rule row. */
    public static class RuleItem {
        /**
         * Not final, and getViewType checks it first, so a row that gets a rule counts as a rule
         * row even if it was built with a label.
         */
        KnockRule rule;
        private final String label;

        public RuleItem(String label) {
            this.label = label;
        }

        public RuleItem(KnockRule rule) {
            this.rule = rule;
            this.label = null;
        }

        public RuleItem() {
            this.label = null;
        }

        public int getViewType() {
            return rule != null ? TYPE_RULE : label != null ? TYPE_LABEL : TYPE_ADD;
        }
    }

    private final List<RuleItem> items;
    private final RuleCallbacks callbacks;
    private final OnStartDragListener dragListener;
    private boolean showErrors;

    public RulesAdapter(List<RuleItem> items, RuleCallbacks callbacks, OnStartDragListener dragListener) {
        this.items = items;
        this.callbacks = callbacks;
        this.dragListener = dragListener;
    }

    /** Rule rows with no port are marked while this is on. */
    public void setShowErrors(boolean showErrors) {
        this.showErrors = showErrors;
    }

    /** Moves a rule to another rule's place; the label and add-rule rows stay where they are. */
    public boolean moveItem(int from, int to) {
        if (items.get(from).getViewType() != TYPE_RULE || items.get(to).getViewType() != TYPE_RULE) {
            return false;
        }
        // Adjacent swaps shift every row in between by one, the same as removing at from and
        // inserting at to. For example, moving 1 to 3 turns r1 r2 r3 into r2 r3 r1, which matches
        // notifyItemMoved.
        if (from < to) {
            for (int i = from; i < to; i++) Collections.swap(items, i, i + 1);
        } else {
            for (int i = from; i > to; i--) Collections.swap(items, i, i - 1);
        }
        // Only a move is notified, so the moved rows keep their bound views, and later
        // getAdapterPosition calls follow the new order.
        notifyItemMoved(from, to);
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_RULE) {
            return new RuleHolder(inflater.inflate(R.layout.port_knocking_rule_item, parent, false));
        }
        int layout = viewType == TYPE_LABEL ? R.layout.port_knocking_rule_label : R.layout.port_knocking_rule_add;
        View view = inflater.inflate(layout, parent, false);
        // Only the add row gets a click handler; the label row stays passive. Both use a bare
        // holder subclassed inline, because RecyclerView.ViewHolder is abstract.
        if (viewType == TYPE_ADD) {
            view.setOnClickListener(v -> callbacks.onAddRule());
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RuleItem item = items.get(position);
        // Rule rows are told apart by holder class and other rows by item type; the add row needs
        // no binding.
        if (holder instanceof RuleHolder) {
            ((RuleHolder) holder).bind(item.rule);
        } else if (item.getViewType() == TYPE_LABEL) {
            ((TextView) holder.itemView).setText(item.label);
        }
    }

    private class RuleHolder extends RecyclerView.ViewHolder implements TextWatcher {
        final EditText value;
        final TextView type;
        /**
         * Set while bind writes the text, so afterTextChanged ignores the adapter's own change
         * instead of sending it back to the callbacks.
         */
        private boolean binding;

        @SuppressLint("ClickableViewAccessibility")
        RuleHolder(View view) {
            super(view);
            value = view.findViewById(R.id.rule_value);
            type = view.findViewById(R.id.rule_type);
            value.addTextChangedListener(this);
            // The position is read at click time, not when the holder is created, because holders
            // are reused and rows move; NO_POSITION means the row is gone or not yet placed.
            type.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // Only the next type is worked out here from the rule's current type; changing
                    // the rule is left to the callback.
                    callbacks.onRuleTypeChanged(position, next(items.get(position).rule.getType()));
                }
            });
            view.findViewById(R.id.rule_remove).setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    callbacks.onRemoveRule(position);
                }
            });
            // Returning false leaves the touch to other handlers; the drag starts on ACTION_DOWN,
            // that is, at the first press on the handle.
            view.findViewById(R.id.rule_drag_handle).setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(this);
                }
                return false;
            });
        }

        void bind(KnockRule rule) {
            binding = true;
            // Zero binds as an empty field so that the hint shows: value 22 gives "22", and value
            // 0 gives "".
            String text = rule.getValue() == 0 ? "" : Integer.toString(rule.getValue());
            // Setting equal text again would reset the cursor while the user types, so the text is
            // written only when it differs.
            if (!text.equals(value.getText().toString())) {
                value.setText(text);
            }
            binding = false;
            int hint = rule.getType() == ExecutionResult.Pause ? R.string.port_knocking_pause_hint
                    : R.string.port_knocking_port_hint;
            value.setHint(hint);
            // The error shows only after setShowErrors(true), and only for a zero value, which is
            // also what empty or unparsable input becomes.
            value.setError(showErrors && rule.getValue() == 0
                    ? value.getContext().getString(R.string.required_field) : null);
            // Pause shows as "P"; other types show their enum name.
            type.setText(rule.getType() == ExecutionResult.Pause ? "P" : rule.getType().name());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int position = getAdapterPosition();
            // Skips changes made by bind itself and edits on a row whose position is no longer
            // known.
            if (binding || position == RecyclerView.NO_POSITION) {
                return;
            }
            int number;
            // Empty, blank or non-numeric text, or a number beyond int range, becomes 0, the same
            // value that binds as an empty field. For example, " 443 " gives 443, and "abc" gives
            // 0.
            try {
                number = Integer.parseInt(s.toString().trim());
            } catch (NumberFormatException e) {
                number = 0;
            }
            callbacks.onRuleValueChanged(position, number);
        }
    }

    /** A tap on the type goes TCP, UDP, pause and round again. */
    private static ExecutionResult next(ExecutionResult type) {
        // The modulo wraps the last constant back to the first in declaration order; with three
        // constants, ordinal 2 goes to 0.
        ExecutionResult[] types = ExecutionResult.values();
        return types[(type.ordinal() + 1) % types.length];
    }
}
