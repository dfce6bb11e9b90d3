/*
 * Feeds a RecyclerView with a mixed list of text headers, groups and hosts, each wrapped in a
 * HostsListItem whose filled field decides its view type, view holder and stable id. Host rows
 * show the OS icon and highlighted matches. Outside selection and terminal use, they also show the
 * number of live terminal sessions with a popup to connect, open a session or close them. Group
 * rows show the title and a nested host count. The owner sets highlight words, view mode and
 * selectability on the adapter; view mode and selectability are copied into host holders when
 * those holders are created.
 */
package com.server.auditor.ssh.client.groups;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.sftp.adapters.BaseRecyclerAdapter;
import com.server.auditor.ssh.client.terminal.connection.TerminalConnectionHolder;
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder;
import com.server.auditor.ssh.client.ui.holders.CheckableViewHolder;
import com.server.auditor.ssh.client.ui.holders.SimpleTextViewHolder;
import com.server.auditor.ssh.client.knownhosts.LocalHostsFragment;
import com.server.auditor.ssh.client.utils.HighlightUtils;
import com.server.auditor.ssh.client.utils.formatting.ColorIconProvider;

import java.text.MessageFormat;
import java.util.List;

public class HostsAdapter extends BaseRecyclerAdapter<BaseViewHolder<HostsAdapter.HostsListItem>> {

    /**
     * Held by reference, so the owner's changes show up once the adapter is notified.
     */
    private List<HostsListItem> items;
    private ItemActionListener hostActions;
    private String[] highlightWords;
    private BaseListFragment.ViewMode viewMode;
    private long animationDuration = 300;
    private boolean selectable = false;
    /**
     * True when the action listener is a LocalHostsFragment; host rows then skip connection
     * details.
     */
    private boolean inTerminal = false;
    private ColorIconProvider iconLoader;

    public HostsAdapter(List<HostsListItem> items, ItemActionListener hostActions){
        this.items = items;
        this.hostActions = hostActions;
        if(this.hostActions instanceof LocalHostsFragment) {
            inTerminal = true;
        }
        // Stable ids require getItemId to give the same id for the same item across updates.
        setHasStableIds(true);
    }

    /**
     * Hashes a type prefix plus the database id, so group 5 and host 5 get ids from different
     * strings, "group5" and "host5"; the int hash is widened to long. A null group maps to -1.
     */
    private long getGroupItemId(GroupDBModel groupDBModel) {
        if (groupDBModel == null) {
            return -1;
        }
        String uniqStr = "group"+groupDBModel.getIdInDatabase();
        return uniqStr.hashCode();
    }

    /**
     * A null host maps to 0.
     */
    private long getHostItemId (Host host) {
        if (host == null) {
            return 0;
        }
        String uniqStr = "host"+host.getId();
        return uniqStr.hashCode();
    }

    private String[] getHighlightWords() {
        return highlightWords;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        HostsListItem hostsListItem = items.get(i);

        if(hostsListItem.getItemType() == HostsListItem.HEADER_TEXT) {
            // Text headers are identified by their text, so two headers with the same text share
            // an id.
            return hostsListItem.headerText.hashCode();
        } else if (hostsListItem.getItemType() == HostsListItem.HEADER_HOST){
            return getHostItemId(hostsListItem.host);
        } else {
            return getGroupItemId(hostsListItem.group);
        }
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    public void setViewMode(BaseListFragment.ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<HostsAdapter.HostsListItem> baseViewHolder, int i) {
        // Only host holders keep their own copy of the words; group holders read the adapter's
        // array directly.
        if(getItemViewType(i) == HostsListItem.HEADER_HOST) {
            ((HostViewHolder) baseViewHolder).setHighlightWords(getHighlightWords());
        }
        // The selection state from BaseRecyclerAdapter is passed to the holder as its activated
        // flag.
        baseViewHolder.bind(items.get(i), isSelected(i));
    }

    public void setHighlightWords(String[] highlightWords) {
        this.highlightWords = highlightWords;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public BaseViewHolder<HostsListItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created once, from the first parent's context.
        if (iconLoader == null) {
            iconLoader = new ColorIconProvider(parent.getContext());
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both layouts are inflated for every holder; only the one matching the view type is used.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.hosts_recycler_item, parent, false);
        View textHeaderView = inflater.inflate(R.layout.header, parent, false);
        BaseViewHolder<HostsAdapter.HostsListItem> result;

        switch (viewType) {
            case HostsListItem.HEADER_HOST:
                // viewMode, selectable and inTerminal are captured now, so later setViewMode or
                // setSelectable calls only reach holders created afterwards.
                result = new HostViewHolder(view, hostActions, viewMode, selectable, inTerminal);
                break;
            case HostsListItem.HEADER_GROUP:
                result = new GroupViewHolder(view, hostActions);
                break;
            case HostsListItem.HEADER_TEXT:
                result = new TextHeaderViewHolder(textHeaderView);
                break;
            // Unknown view types fall back to a text header.
            default:
                result = new TextHeaderViewHolder(textHeaderView);
                break;
        }
        return result;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    /**
     * A static holder, so it gets highlight words through setHighlightWords before each bind
     * rather than from the adapter.
     */
    private static class HostViewHolder extends CheckableViewHolder<HostsListItem> {
        TextView additionalInfo;
        ColorIconProvider infoFormatter;
        BaseListFragment.ViewMode viewMode;
        boolean selectable;
        boolean inTerminal;
        String[] highlightWords;

        HostViewHolder(View itemView, ItemActionListener actionListener,
                       BaseListFragment.ViewMode viewMode, boolean selectable, boolean inTerminal) {
            super(itemView, actionListener);
            infoFormatter = new ColorIconProvider(itemView.getContext());
            this.viewMode = viewMode;
            this.inTerminal =  inTerminal;
            additionalInfo = (TextView) itemView.findViewById(R.id.additional_clickable_info);
            this.selectable = selectable;
        }

        @Override
        protected void updateState(HostsListItem item, boolean isActivated) {
            Context context = itemView.getContext();
            Host host = item.host;

            SpannableStringBuilder headerText;
            headerText = new SpannableStringBuilder(host.getHeaderText());

            // Null or empty words leave the title unhighlighted.
            if(highlightWords != null && highlightWords.length > 0) {
                headerText = HighlightUtils.highlight(highlightWords, headerText);
            }

            getHeaderText().setText(headerText);
            getIconImage().setImageDrawable(OsIconProvider.fromOsModelType(host.getOsModelType()).getIcon(context));
            SpannableStringBuilder infoText = infoFormatter.formatHostInfo(host, highlightWords);
            getFooterText().setText(infoText);
            // The footer is hidden with GONE when there is no info text.
            if(TextUtils.isEmpty(infoText)) {
                getFooterText().setVisibility(View.GONE);
            } else {
                getFooterText().setVisibility(View.VISIBLE);
            }
            // Connection state is shown only in the normal list, not while selecting or inside the
            // terminal.
            if(!selectable && !inTerminal) {
                bindHostDetails(host);
            }
        }

        /**
         * Scans all active terminal connections for ones whose host id equals this host's. Each
         * match raises the count, and a match whose holder has no connection, or a disconnected
         * one, shows the progress view. With at least one match, the full icon and the active
         * label replace the inactive icon and the footer set earlier.
         */
        private void bindHostDetails(Host host) {
            int activeConnectionCount = 0;
            Context context = itemView.getContext();
            getGridProgressView().setVisibility(View.GONE);
            getIconImage().setImageDrawable(OsIconProvider.fromOsModelType(host.getOsModelType()).getInactiveIcon(context));
            for (ActiveConnection connection : SessionManager.getInstance().getActiveTerminalConnection()) {
                if (connection.getHostId() != null
                        && connection.getHostId().equals(host.getId())) {
                    ++activeConnectionCount;
                    // The connection id is narrowed to int for the holder lookup.
                    TerminalConnectionHolder connectionHolder = SessionManager.getInstance()
                            .getTerminalConnectionHolder((int) connection.getId());
                    if (connectionHolder != null
                            && (connectionHolder.getConnection() == null || !connectionHolder.getConnection().isConnected())) {
                        getGridProgressView().setVisibility(View.VISIBLE);
                    }
                }
            }

            if(activeConnectionCount > 0) {
                getIconImage().setImageDrawable(OsIconProvider.fromOsModelType(host.getOsModelType())
                        .getIcon(context));
                getFooterText().setText(R.string.active);
            }

            // INVISIBLE keeps the badge's space in the layout; SFTP mode never shows the count.
            if (activeConnectionCount == 0 || viewMode == BaseListFragment.ViewMode.SFTP) {
                additionalInfo.setVisibility(View.INVISIBLE);
            } else {
                String strActiveConnectionsCount = String.valueOf(activeConnectionCount);
                // The trailing "a" is only a slot for the arrow image: for count 2 the text is
                // "2a" and the span covers index 1 to 2, so the row reads 2 followed by the
                // drop-down icon.
                SpannableString spannableString = new SpannableString(strActiveConnectionsCount + "a");
                Drawable vectorDrawable = ContextCompat.getDrawable(additionalInfo.getContext(), R.drawable.ic_arrow_drop_down_black_24dp);
                // A top bound of 10 px with the bottom at the intrinsic height draws the icon in a
                // box 10 px shorter, starting lower.
                vectorDrawable.setBounds(0, 10, vectorDrawable.getIntrinsicWidth(),
                        vectorDrawable.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(vectorDrawable);
                spannableString.setSpan(imageSpan,
                        strActiveConnectionsCount.length(),
                        strActiveConnectionsCount.length() + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                additionalInfo.setText(spannableString);
                additionalInfo.setVisibility(View.VISIBLE);
                additionalInfo.setOnClickListener(new HostConnectionMenuListener(host));
            }
        }

        private void setHighlightWords(String[] highlightWords) {
            this.highlightWords = highlightWords;
        }
    }

    /**
     * Binds only the header text; the selection flag is ignored.
     */
    private static class TextHeaderViewHolder extends SimpleTextViewHolder<HostsListItem> {


        TextHeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(HostsListItem item, boolean isActivated) {
        getTextView().setText(item.headerText);
        }
    }

    /**
     * Inner rather than static, so it can read the adapter's current highlight words at bind time.
     */
    private class GroupViewHolder extends CheckableViewHolder<HostsListItem> {

        GroupViewHolder(View itemView, ItemActionListener actionListener) {
            super(itemView, actionListener);
        }

        @Override
        protected void updateState(HostsListItem item, boolean selected) {
           Context context = itemView.getContext();
           GroupDBModel groupDBModel = item.group;

            SpannableStringBuilder headerText;
            headerText = new SpannableStringBuilder(groupDBModel.getTitle());

            if(getHighlightWords() != null && getHighlightWords().length > 0) {
                headerText = HighlightUtils.highlight(getHighlightWords(), headerText);
            }
            getHeaderText().setText(headerText);

            // MessageFormat fills the plural pattern from resources, using getCountAllNestedHosts
            // as its argument.
            String hostsTitle = MessageFormat.format(context.getResources().getString(R.string.hosts_plurals),
                    groupDBModel.getCountAllNestedHosts());
            getFooterText().setText(hostsTitle);
            getIconImage().setImageDrawable(OsIconProvider.GROUP.getIcon(context));
        }
    }

    /**
     * Builds the per-host popup of session actions. Ids -1 and -2 are reserved for connect and
     * close, and every live session uses its connection id narrowed to int.
     */
    static class HostConnectionMenuListener implements View.OnClickListener {
        private Host host;

        HostConnectionMenuListener(Host host){
            this.host = host;
        }

        @Override
        public void onClick(View view) {
            final Context context = view.getContext();
            PopupMenu popupMenu = new PopupMenu(context, view);

            int hostActiveConnectionCount = 0;
            popupMenu.getMenu().add(0, -1, 0, context.getString(R.string.connect));
            for (ActiveConnection connection
                    : SessionManager.getInstance().getActiveTerminalConnection()) {

                // Skips connections of other hosts and those with no host id; with a null host,
                // every connection is skipped and only the connect item remains.
                if (host == null || connection.getHostId() == null
                        || !connection.getHostId().equals(host.getId())) {
                    continue;
                }

                String alias = connection.getAlias();

                // Without an alias, ssh-type sessions show user@host when the URI has user info
                // and the plain host otherwise, telnet shows the host, and local leaves the alias
                // empty.
                if (TextUtils.isEmpty(alias)) {
                    switch (connection.getType()) {
                        case ssh:
                        case both_ssh_telnet:
                            alias = connection.getUri() != null && !TextUtils.isEmpty(
                                    connection.getUri().getUserInfo()) ?
                                    String.format("%s@%s",
                                            connection.getUri().getUserInfo(),
                                            connection.getHost())
                                    : connection.getHost();
                            break;
                        case telnet:
                            alias = connection.getHost();
                            break;
                        case local:
                            /*nop*/
                            break;
                    }
                }

                // Numbering starts with the second session of the host; for example, three
                // sessions to srv read srv, srv  (2) and srv  (3).
                String itemTitle = ++hostActiveConnectionCount > 1
                        ? String.format("%s  (%d)", alias, hostActiveConnectionCount)
                        :  String.format("%s", alias);
                popupMenu.getMenu().add(0, (int) connection.getId(), 0, itemTitle);
            }

            // Close appears only when at least one session was listed, with the singular label for
            // exactly one.
            if(hostActiveConnectionCount != 0) {
                popupMenu.getMenu().add(0, -2, 0, context.getString(hostActiveConnectionCount == 1
                        ? R.string.close_connection
                        : R.string.close_all_connection));
            }

            popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(this, context));
            popupMenu.show();
        }

        /**
         * -2 closes every terminal session of the host, -1 starts a new one, and any other id
         * opens the active session with that id. Always reports the click as handled.
         */
        public boolean onMenuItemSelected(Context context, MenuItem item) {
            if (item.getItemId() == -2) {
                SessionManager.getInstance().disconnectTerminalSession(host);
            } else if (item.getItemId() == -1) {
                TerminalConnectionManager.startTerminalSession(context, host);
            } else {
                TerminalConnectionManager.openActiveTerminalSession(context, item.getItemId());
            }
            return true;
        }

    }

    /**
     * Each constructor fills one of host, group or header text.
     */
    public static class HostsListItem {
        public static final int HEADER_HOST = 0;
        public static final int HEADER_GROUP = 1;
        public static final int HEADER_TEXT = -1;
        public Host host;
        public GroupDBModel group;
        String headerText;

        public HostsListItem(GroupDBModel group){
            this.group = group;
        }

        public HostsListItem(Host host){
            this.host = host;
        }

        public HostsListItem(String headerText){
            this.headerText = headerText;
        }

        /**
         * Precedence is non-empty header text, then a non-null host, else group; a group item
         * built with null, or a header built with an empty string, still reads as a group.
         */
        public int getItemType() {
            if(!TextUtils.isEmpty(headerText)) {
                return HEADER_TEXT;
            }

            if(host != null) {
                return HEADER_HOST;
            }
            return HEADER_GROUP;
        }

        @Override
        public boolean equals(Object o) {
            if(!(o instanceof HostsListItem)) {
                return false;
            }
            // Items are equal when their types match and the field for that type matches. Text
            // uses the null-safe TextUtils.equals, hosts use Host.equals, and groups need a
            // non-null group on this side.
            boolean result = getItemType() == ((HostsListItem) o).getItemType();
            if(getItemType() == HEADER_TEXT) {
                result = result && TextUtils.equals(headerText, ((HostsListItem) o).headerText);
            } else if(host != null) {
                result = result && host.equals(((HostsListItem) o).host);
            } else {
                result = result && ((HostsListItem) o).host == null
                        && group != null && group.equals(((HostsListItem) o).group);
            }
            return result;
        }
    }
}
