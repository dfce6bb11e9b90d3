/*
 * Builds one row per Target. onBindViewHolder reads the target at the position, writes getTitle
 * into text1 and a running or stopped string with the host title into text2, and attaches tap and
 * long-press handlers that pass that same target to the Presenter. setTargets swaps the whole list
 * and redraws every row, so the handlers are rebound to the new targets.
 */
package com.server.auditor.ssh.client.portforward.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The port forwarding rules as rows: the label (or the rule's ports and target) over its host and
 * whether the rule runs. A tap or a long press goes to the presenter with the row's target.
 */
public class RulesAdapter extends RecyclerView.Adapter<RulesAdapter.RuleViewHolder> {

    /**
     * Compared with rule.getType() to pick the title shape; a dynamic rule's title leaves out the
     * host and remote port.
     */
    private static final String DYNAMIC_RULE_TYPE = "Dynamic Rule";

    public interface Presenter {
        void onItemClick(Target target, View view);

        void onItemLongClick(Target target);
    }

    /** One row: the rule, the title of its host and whether it runs now. */
    public static class Target {
        public final RuleDBModel rule;
        public final String hostTitle;
        public final boolean running;

        public Target(RuleDBModel rule, String hostTitle, boolean running) {
            this.rule = rule;
            this.hostTitle = hostTitle;
            this.running = running;
        }

        String getTitle() {
            if (rule.getLabel() != null && !rule.getLabel().isEmpty()) {
                return rule.getLabel();
            }
            if (DYNAMIC_RULE_TYPE.equals(rule.getType())) {
                return rule.getBoundAddress() + ":" + rule.getLocalPort();
            }
            return rule.getBoundAddress() + ":" + rule.getLocalPort() + " \u2192 " + rule.getHost() + ":" + rule.getRemotePort();
        }
    }

    static class RuleViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        RuleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            subtitle = itemView.findViewById(android.R.id.text2);
        }
    }

    private final Presenter presenter;
    private List<Target> targets = new ArrayList<>();

    public RulesAdapter(Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The given list is kept as the adapter's data, not copied; later changes to it show only
     * after another notify.
     */
    public void setTargets(List<Target> targets) {
        this.targets = targets;
        notifyDataSetChanged();
    }

    @Override
    public RuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pf_rule_item, parent, false);
        return new RuleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RuleViewHolder holder, int position) {
        Target target = targets.get(position);
        holder.title.setText(target.getTitle());
        // The host title fills the string's argument; an empty title still formats.
        holder.subtitle.setText(holder.itemView.getContext().getString(
                target.running ? R.string.pf_rule_running : R.string.pf_rule_stopped, target.hostTitle));
        // A new listener on each bind, because a recycled holder may now show a different target.
        holder.itemView.setOnClickListener(new PresenterClickListener(presenter, target));
        holder.itemView.setOnLongClickListener(view -> {
            presenter.onItemLongClick(target);
            // Returning true consumes the long press, so the tap handler does not also fire.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return targets.size();
    }
}
