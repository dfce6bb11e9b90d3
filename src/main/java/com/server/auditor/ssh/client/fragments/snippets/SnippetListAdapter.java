/*
 * Feeds a RecyclerView with a mixed list of section headers, snippets and port knocking entries,
 * each wrapped in ListEntry. An entry's type decides its view type, its stable id and its holder.
 * Headers get a plain text holder on the header layout. The other two types get a checkable row on
 * the hosts row layout that reports to the shared ItemActionListener. Port knocking rows show
 * their script rewritten as readable rules. The nested interfaces and ClickHandler define the
 * calls that row controls and dialogs make back to the list's screen.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.content.DialogInterface;

import com.rengwuxian.materialedittext.MaterialEditText;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.sftp.adapters.BaseRecyclerAdapter;
import com.server.auditor.ssh.client.groups.ItemActionListener;
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder;
import com.server.auditor.ssh.client.ui.holders.CheckableViewHolder;
import com.server.auditor.ssh.client.ui.holders.SimpleTextViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SnippetListAdapter extends BaseRecyclerAdapter<BaseViewHolder<SnippetListAdapter.ListEntry>> {

    /**
     * The constructor replaces this list with the caller's own list, which is kept rather than
     * copied, so later changes by the caller show up in getItemCount and binding.
     */
    private List<ListEntry> items = new ArrayList<>();
    private ItemActionListener selectionTracker;
    /**
     * This class only sets it through setSelectedId and reads it through getSelectedId; it starts
     * at 0.
     */
    private long selectedId;

    SnippetListAdapter(List<ListEntry> items, ItemActionListener actionListener) {
        super();
        this.items = items;
        this.selectionTracker = actionListener;
        // Stable ids make getItemId part of the contract: a position must give the same id for as
        // long as its entry stays in the list.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the entry's payload: a header uses its text's hash, for example
        // "Snippets".hashCode(), and the other two types use their item's getId().
        int type = getItemViewType(position);

        if (type == -1) {
            return items.get(position).headerText.hashCode();
        }
        else if (type == 0) {
            return items.get(position).snippetItem.getId();
        }
        else {
            return items.get(position).portKnockingItem.getId();
        }
    }

    public void setSelectedId(long id) {
        selectedId = id;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ListEntry> holder, int position) {
        // isSelected comes from the base adapter and is handed to the holder along with the entry.
        holder.bind(items.get(position), isSelected(position));
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public BaseViewHolder<ListEntry> onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseViewHolder<ListEntry> holder = null;

        // Both layouts are inflated on every call, and only the one matching viewType goes into
        // the holder.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.hosts_recycler_item, parent, false);
        View headerLayout = inflater.inflate(R.layout.header, parent, false);

        switch (viewType) {

            case ListEntry.TYPE_HEADER:
                holder = new HeaderViewHolder(headerLayout);
                break;

            case ListEntry.TYPE_SNIPPET:
                // Snippet and port knocking rows share the same row layout and selection tracker;
                // they differ only in how updateState fills the row.
                holder = new SnippetViewHolder(layout, selectionTracker);
                break;

            case ListEntry.TYPE_PORT_KNOCKING:
                holder = new PortKnockingViewHolder(layout, selectionTracker);
                break;
        }

        return holder;
    }

    private static class HeaderViewHolder extends SimpleTextViewHolder<ListEntry> {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ListEntry listEntry, boolean isSelected) {
            getTextView().setText(listEntry.headerText);
        }
    }

    private static class SnippetViewHolder extends CheckableViewHolder<ListEntry> {

        SnippetViewHolder(View itemView, ItemActionListener selectionTracker) {
            super(itemView, selectionTracker);
        }

        @Override
        protected void updateState(ListEntry item, boolean isSelected) {

            SnippetItem snippetItem = item.snippetItem;

            getHeaderText().setText(snippetItem.getTitle());
            getFooterText().setText(snippetItem.getScript());

            // A script equal to its title would show the same text twice, so the footer is hidden;
            // the VISIBLE branch is needed because a recycled row may arrive with its footer
            // hidden.
            if (snippetItem.getScript().equals(snippetItem.getTitle())) {

                getFooterText().setVisibility(View.GONE);

            } else {

                getFooterText().setVisibility(View.VISIBLE);
            }

            // Theme id 0 takes the plain snippet icon; any other id takes the green one.
            if (TermiusStorage.getInstance().getThemeId() == 0) {

                getIconImage().setImageResource(R.drawable.ic_snippet_circle);

            } else {

                getIconImage().setImageResource(R.drawable.ic_snippet_circle_green);
            }
        }
    }

    private static class PortKnockingViewHolder extends CheckableViewHolder<ListEntry> {

        PortKnockingViewHolder(View itemView, ItemActionListener selectionTracker) {
            super(itemView, selectionTracker);
        }

        // Turns a comma separated list of "port:type" rules into readable text;
        // an unknown type or a port that is not a number yields an empty result.
        private CharSequence formatPortRules(String script) {

            StringBuilder portRules = new StringBuilder();
            // For "22:TCP,500:P,23:udp" the loop builds "tcp: 22, pause: 500ms, udp: 23"; the
            // type's case is ignored and the spaces around port and type are trimmed.
            String[] scriptParts = script.split(",");

            for (String scriptPart : scriptParts) {

                // Leading or doubled commas give empty parts, which are skipped here.
                if (scriptPart.isEmpty()) {
                    continue;
                }

                String[] ruleParts = scriptPart.split(":");

                // A part made only of colons splits into an empty array and adds nothing.
                if (ruleParts.length > 0) {

                    // The separator goes before each rule after the first, so the text never
                    // starts with one.
                    if (portRules.length() > 0) {
                        portRules.append(", ");
                    }

                    // A port that is not an integer leaves the line empty, as an unknown type does.
                    int port;
                    try {
                        port = Integer.parseInt(ruleParts[0].trim());
                    } catch (NumberFormatException e) {
                        return "";
                    }

                    if (ruleParts.length == 2) {

                        String suffix = ruleParts[1].trim();

                        if (suffix.equalsIgnoreCase("TCP")) {
                            portRules.append("tcp: ").append(port);
                        } else if (suffix.equalsIgnoreCase("UDP")) {
                            portRules.append("udp: ").append(port);
                        } else if (suffix.equalsIgnoreCase("P")) {
                            portRules.append("pause: ").append(port).append("ms");
                        } else {
                            return "";
                        }
                    }

                }
            }

            return portRules;
        }

        @Override
        protected void updateState(ListEntry item, boolean isSelected) {

            // The port knocking item is read through the SnippetItem type; its script holds the
            // rule list that formatPortRules rewrites.
            SnippetItem listItem = item.portKnockingItem;

            getHeaderText().setText(listItem.getTitle());
            getFooterText().setText(formatPortRules(listItem.getScript()));

            // Theme id 0 takes the plain port knocking icon; any other id takes the green one.
            if (TermiusStorage.getInstance().getThemeId() == 0) {

                getIconImage().setImageResource(R.drawable.ic_port_knocking_circle);

            } else {

                getIconImage().setImageResource(R.drawable.ic_port_knocking_circle_green);
            }
        }
    }

    /**
     * Wraps one row: each constructor fills one payload field and leaves the other two null, and
     * getItemType reads the type back from which field is set.
     */
    public static class ListEntry {

        public static final int TYPE_HEADER = -1;
        public static final int TYPE_SNIPPET = 0;
        public static final int TYPE_PORT_KNOCKING = 1;

        PortKnockingItem portKnockingItem;
        SnippetItem snippetItem;
        String headerText;

        public ListEntry(SnippetItem snippetItem) {
            this.snippetItem = snippetItem;
        }

        public ListEntry(PortKnockingItem portKnockingItem) {
            this.portKnockingItem = portKnockingItem;
        }

        public ListEntry(String headerText) {
            this.headerText = headerText;
        }

        public int getItemType() {
            // An entry built with a null item sets no field and so falls through to TYPE_HEADER.
            if (snippetItem != null) {
                return TYPE_SNIPPET;
            } else if (portKnockingItem != null) {
                return TYPE_PORT_KNOCKING;
            } else {
                return TYPE_HEADER;
            }
        }


        @Override
        public boolean equals(Object obj) {

            if (!(obj instanceof ListEntry)) {
                return false;
            }

            ListEntry entry = (ListEntry) obj;

            // Entries of different types are never equal; within a type only the payload is
            // compared, so two snippet entries match when their items are equal.
            if (getItemType() == entry.getItemType()) {

                if (snippetItem != null && snippetItem.equals(entry.snippetItem)) {
                    return true;
                }

                if (portKnockingItem != null && portKnockingItem.equals(entry.portKnockingItem)) {
                    return true;
                }

                // Objects.equals also lets two headers built from null text compare equal.
                if (getItemType() == TYPE_HEADER && Objects.equals(headerText, entry.headerText)) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public int hashCode() {
            // All three fields are hashed; the two a constructor leaves null add the same amount
            // to every entry of that type.
            return Objects.hash(snippetItem, portKnockingItem, headerText);
        }
    }

    public long getSelectedId() {
        return selectedId;
    }

    /** What a row's controls and the list's dialogs ask of the list's screen. */
    public interface SnippetActionHandler {
        void onActionClick(View view);

        /**
         * Receives the row view and the clicked view exactly as SnippetItemClickListener passes
         * them.
         */
        void onSnippetItemClick(View row, View clicked);

        /**
         * Receives the input field and list position captured by InputDialogClickListener, plus
         * the dialog and the id of the pressed button.
         */
        void onInputDialogConfirm(MaterialEditText input, int position, DialogInterface dialog, int which);

        /** A button of one of the list's dialogs: the dialog closes. */
        static void onDialogClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /** Told of a row's button. */
    public interface SnippetActionsListener {
        void onSnippetButtonClick(View button);
    }

    /** Hands a row's button click to its listener. */
    public static final class ClickHandler {
        /**
         * The constructor is private so the class is used only through its static method.
         */
        private ClickHandler() {
        }

        public static void handleClick(SnippetActionsListener listener, View view) {
            listener.onSnippetButtonClick(view);
        }
    }
}
