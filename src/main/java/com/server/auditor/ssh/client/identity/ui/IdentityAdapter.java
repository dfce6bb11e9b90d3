/*
 * Backs a RecyclerView that mixes identities, SSH keys and text headers in one list. Each
 * ListEntry constructor sets one of the three payloads, getViewType maps the payload to a view
 * type, and onCreateViewHolder turns that type back into the holder class that reads the matching
 * field. Identity and key rows are checkable and report clicks to the ItemActionListener, with
 * checked state taken from the base adapter's isSelected. Icons switch between two drawable sets
 * depending on the stored theme id.
 */
package com.server.auditor.ssh.client.identity.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.groups.ItemActionListener;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.sftp.adapters.BaseRecyclerAdapter;
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder;
import com.server.auditor.ssh.client.ui.holders.CheckableViewHolder;
import com.server.auditor.ssh.client.ui.holders.SimpleTextViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class IdentityAdapter extends BaseRecyclerAdapter<BaseViewHolder<IdentityAdapter.ListEntry>>{

    /**
     * Replaced by the caller's list in the constructor, so getItemCount and binding index straight
     * into that same list object.
     */
    private List<ListEntry> items = new ArrayList<>();
    private ItemActionListener listener;
    /**
     * A row model holding an identity, a key or a header string; the fields a constructor does not
     * set stay null, which getViewType and the equality methods rely on.
     */
    static class ListEntry {

        Identity identity;
        SshKeyItem key;
        String header;

        ListEntry(Identity identity) {
            this.identity = identity;
        }

        ListEntry(SshKeyItem key) {
            this.key = key;
        }

        ListEntry(String header) {
            this.header = header;
        }

        /**
         * Identity takes precedence over key: 0 for an identity, 1 for a key, and -1 otherwise,
         * which covers header rows and an entry with all fields null.
         */
        public int getViewType() {
            if (identity != null) {
                return 0;
            }
            if (key != null) {
                return 1;
            }
            return -1;
        }


        /**
         * Compares all three fields with null-aware equality, so two headers with the same text
         * are equal and an identity entry never equals a key entry.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ListEntry listEntry = (ListEntry) o;

            if (identity != null ? !identity.equals(listEntry.identity) : listEntry.identity != null)
                return false;
            if (key != null ? !key.equals(listEntry.key) : listEntry.key != null) return false;
            return header != null ? header.equals(listEntry.header) : listEntry.header == null;

        }

        /**
         * Combines the three field hashes with the 31 multiplier, null counting as 0, matching
         * equals. For a header-only entry the result is 31*(31*0+0)+header.hashCode(), which is
         * just header.hashCode().
         */
        @Override
        public int hashCode() {
            int result = identity != null ? identity.hashCode() : 0;
            result = 31 * result + (key != null ? key.hashCode() : 0);
            result = 31 * result + (header != null ? header.hashCode() : 0);
            return result;
        }
    }

    /**
     * Delay in milliseconds, 300 unless changed through setDelayMillis.
     */
    private long delayMillis = 300L;


    IdentityAdapter(List<ListEntry> items, ItemActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ListEntry> holder, int position) {
        // Passes the base adapter's selection flag for this position so checkable rows render
        // their checked state.
        holder.bind(items.get(position), isSelected(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the entry so the value lines up with the switch in onCreateViewHolder: 0, 1
        // or -1.
        return items.get(position).getViewType();
    }

    @Override
    public BaseViewHolder<ListEntry> onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both layouts are inflated up front and the switch picks the one its holder needs;
        // attachToRoot is false because the RecyclerView attaches item views itself.
        LinearLayout checkableLayout = (LinearLayout) inflater.inflate(R.layout.hosts_recycler_item, parent, false);
        View headerLayout = inflater.inflate(R.layout.header, parent, false);
        switch (viewType) {
            case 0:
                return new IdentityViewHolder(checkableLayout, listener);
            case 1:
                return new KeyViewHolder(checkableLayout, listener);
            // Any type other than 0 or 1, which is -1 from a header entry, gets a header row.
            default:
                return new HeaderViewHolder(headerLayout);
        }
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    /**
     * Shows only the entry's header text; the checked flag plays no part.
     */
    private static class HeaderViewHolder extends SimpleTextViewHolder<ListEntry> {


        HeaderViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(ListEntry data, boolean isChecked) {
            getTextView().setText(data.header);
        }
    }


    /**
     * Checkable row for an identity, created only for view type 0; the footer format strings are
     * read from resources once per holder, not on each bind.
     */
    private static class IdentityViewHolder extends CheckableViewHolder<ListEntry> {

        String identityFooter;
        String keyFooter;

        IdentityViewHolder(View itemView, ItemActionListener listener) {
            super(itemView, listener);
            identityFooter = itemView.getContext().getString(R.string.identity_footer);
            keyFooter = itemView.getContext().getString(R.string.key_footer);
        }

        @Override
        protected void updateState(ListEntry item, boolean isChecked) {

            // Relies on item.identity being set, which holds because this holder is built only for
            // entries whose view type is 0.
            Identity identity = item.identity;
            String title = identity.getTitle();
            String username = identity.getUsername();

            // Theme id 0 selects the default icon; any other id uses the green variant.
            if (TermiusStorage.getInstance().getThemeId() == 0) {
                getIconImage().setImageResource(R.drawable.ic_identity_circle);
            } else {
                getIconImage().setImageResource(R.drawable.ic_identity_circle_green);
            }

            // Falls back to the username when the title is null or empty, e.g. title "" with
            // username "deploy" shows "deploy".
            if (TextUtils.isEmpty(title)) {
                getHeaderText().setText(username);
            } else {
                getHeaderText().setText(title);
            }

            // identity_footer is used as a format string with two arguments: the username and the
            // identity type's string form lowercased in the device locale.
            getFooterText().setText(String.format(identityFooter, username, identity.getType().toString().toLowerCase(Locale.getDefault())));
        }
    }

    /**
     * Checkable row for an SSH key, built only for view type 1, so item.key is expected to be set.
     */
    private static class KeyViewHolder extends CheckableViewHolder<ListEntry> {

        String identityFooter;
        String keyFooter;

        KeyViewHolder(View itemView, ItemActionListener listener) {
            super(itemView, listener);
            identityFooter = itemView.getContext().getString(R.string.identity_footer);
            keyFooter = itemView.getContext().getString(R.string.key_footer);
        }

        @Override
        protected void updateState(ListEntry item, boolean isChecked) {
            SshKeyItem key = item.key;
            String title = key.getLabel();
            getHeaderText().setText(title);
            // key_footer is used as a format string filled with the key's description alone.
            getFooterText().setText(String.format(keyFooter, key.getDescription()));
            if (TermiusStorage.getInstance().getThemeId() == 0) {
                getIconImage().setImageResource(R.drawable.ic_key_circle);
            } else {
                getIconImage().setImageResource(R.drawable.ic_key_circle_green);
            }
        }
    }
}
