/*
 * Drives the terminal tab strip and quick-connect button inside the given container: it looks up
 * the views once, links the TabLayout to a view pager, and gives each tab a custom view whose
 * title comes from the page provider and whose menu button appears only on the selected tab.
 * Tapping that button opens a popup whose chosen action comes back through handleTabMenuAction to
 * open a copy of the tab's connection, change its colour scheme, rename it, or disconnect it.
 * setTerminalSessions has to be called before titles are refreshed or menus are shown, and
 * applyTheme sets the theme name that later menus use.
 */
package com.server.auditor.ssh.client.ssh.terminal.tabs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.crystalnix.terminal.view.TerminalView;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType2;
import com.server.auditor.ssh.client.ssh.terminal.ColorSchemeAdapter;
import com.server.auditor.ssh.client.ssh.terminal.TerminalPage;
import com.server.auditor.ssh.client.ssh.terminal.TerminalPageProvider;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.ValidationUtils;
import com.server.auditor.ssh.client.widget.ScrollableViewPager;

import core.terminal.engine.colors.ColorScheme;
import core.terminal.engine.colors.ColorSchemes;
import lib.terminal.core.session.TerminalSession;

public class TerminalTabManager {

    private final Context context;
    private final ViewGroup container;
    private final View quickConnectLayout;
    private final View quickConnectShadow;
    private final View tabsBackground;

    private TextView quickConnectButton;
    private TabLayout tabLayout;

    /**
     * Theme name from the last applyTheme call; it stays null until then and is handed to each
     * newly built menu adapter.
     */
    private String themeName;
    private boolean enabled;
    /**
     * Supplies page titles, connections and terminal views by tab position; it stays null until
     * setTerminalSessions is called.
     */
    private TerminalPageProvider terminalSessions;
    /**
     * The current tab menu popup, kept so a second tap can dismiss it and so destroyContextMenu
     * can detach its adapter and listener.
     */
    private ListPopupWindow contextMenu;

    public TerminalTabManager(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        this.tabsBackground = this.container.findViewById(R.id.tabs_background_view);
        this.tabLayout = (TabLayout) this.container.findViewById(R.id.terminal_tab_layout);
        this.quickConnectLayout = this.container.findViewById(R.id.terminal_quick_connect_layout);
        this.quickConnectShadow = this.container.findViewById(R.id.terminal_quick_connect_shadow);
        this.quickConnectButton = (TextView) this.container.findViewById(R.id.terminal_quick_connect);

        // The quick-connect views start visible; when pro mode is off, the constructor then hides
        // them together with the tabs.
        this.quickConnectLayout.setVisibility(View.VISIBLE);
        this.quickConnectShadow.setVisibility(View.VISIBLE);

        if (!TermiusStorage.getInstance().isProModeActive()) {
            setTabsVisibility(View.GONE);
        }
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void selectTab(int tabPosition) {
        TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
        // getTabAt returns null for a position outside the tab range, so such a position throws
        // here.
        tab.select();
    }

    public void setTerminalSessions(TerminalPageProvider terminalSessions) {
        this.terminalSessions = terminalSessions;
    }

    /**
     * The captured button becomes the menu's anchor view, while the view that was actually clicked
     * is passed on as the third argument.
     */
    private View.OnClickListener createContextMenuListener(final int position, final View anchorButton) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTabContextMenu(position, anchorButton, v);
            }
        };
    }

    /**
     * Exceptions from setupWithViewPager are printed and swallowed here, whereas
     * attachScrollableViewPager lets them propagate to the caller.
     */
    public void attachViewPager(ViewPager viewPager) {
        try {
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void attachScrollableViewPager(ScrollableViewPager viewPager) {
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Does nothing when the provider has no page at the position, and needs setTerminalSessions
     * called first. If a menu exists and is showing, the tap only dismisses it.
     * Otherwise a new popup is built whose callback captures this position and session id.
     */
    public void showTabContextMenu(int position, View contextMenuAnchor, View anchorButton) {
        // Posted on every call, even when the position has no page or the tap only closes an open
        // menu.
        EventBus.getInstance().post(new TabAnalyticsEvent());

        TerminalPage session = terminalSessions.getPage(position);

        if (session != null) {
            int sessionId = session.getSessionId();
            if (contextMenu != null && contextMenu.isShowing()) {
                contextMenu.dismiss();
            } else {
                // Each opening builds a fresh modal popup, so the popup takes focus while it is
                // shown.
                contextMenu = new ListPopupWindow(context);
                contextMenu.setModal(true);
                // The callback captures the session id, page and position at build time, so the
                // chosen action applies to the tab the menu was opened for.
                ListAdapter adapter = new TabContextMenuAdapter(context, themeName,
                        new TabMenuActionCallback(this, sessionId, session, position));
                contextMenu.setAnchorView(contextMenuAnchor);
                // The width comes from a dimension resource in pixels, truncated to int.
                contextMenu.setContentWidth((int) context.getResources().getDimension(R.dimen.tab_context_menu_width));
                contextMenu.setAdapter(adapter);
                contextMenu.setOnDismissListener(new TabMenuDismissListener(this));
                contextMenu.show();
            }
        }
    }

    /**
     * Only the input's text is read; the dialog and which arguments go unused. The long connection
     * id is narrowed to int for the notification update, and then every tab title is redrawn.
     */
    public void renameConnection(EditText input, Connection connection, DialogInterface dialog, int which) {
        connection.setAlias(input.getText().toString());
        SessionManager.getInstance().updateNotification((int) connection.getId());
        refreshTabTitles();
    }

    public void refreshTabTitles() {
        if (tabLayout != null) {
            LayoutInflater inflater = LayoutInflater.from(tabLayout.getContext());
            // The TabLayout's first child is taken as the strip holding one view per tab, and
            // strip child i is matched with tab i.
            ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);

            if (slidingTabStrip != null) {
                slidingTabStrip.setPadding(0, 0, 0, 0);

                for (int i = 0; i < slidingTabStrip.getChildCount(); i++) {
                    View tabView = slidingTabStrip.getChildAt(i);
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab == null || tabView == null) {
                        continue;
                    }
                    View customView;
                    // An existing custom view is reused, so repeated refreshes do not inflate new
                    // layouts; the first refresh inflates one without attaching it to the strip.
                    if (tab.getCustomView() != null) {
                        customView = tab.getCustomView();
                    } else {
                        customView = inflater.inflate(R.layout.tab_indicator_custom, slidingTabStrip, false);
                    }

                    tab.setCustomView(customView);
                    if (customView != null) {
                        ImageView contextMenuButton = (ImageView) customView.findViewById(R.id.image);
                        TextView tabTitle = (TextView) customView.findViewById(R.id.title);
                        // Reads titles from the page provider, so setTerminalSessions must have
                        // been called before any refresh.
                        tabTitle.setText(terminalSessions.getPageTitle(i));

                        // Only the selected tab shows its menu button, and its listener is rebuilt
                        // on each refresh so it carries the current position. Example: with three
                        // tabs and tab 1 selected, only tab 1 shows the button, and tapping it
                        // opens the menu for position 1.
                        if (tab.isSelected()) {
                            contextMenuButton.setVisibility(View.VISIBLE);
                            contextMenuButton.setOnClickListener(createContextMenuListener(i, contextMenuButton));
                        } else {
                            contextMenuButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    public void setQuickConnectListener(View.OnClickListener listener) {
        quickConnectButton.setOnClickListener(listener);
    }

    public void applyTheme(String theme) {
        ContextCompat.getColor(context, R.color.additional_keyboard_background_color_dark);
        // Tab text colours start with the dark style; only the exact name "Material Light"
        // switches them to the light style.
        int defaultColor = ContextCompat.getColor(context, R.color.terminal_tabs_text_color_dark_style);
        int selectedColor = ContextCompat.getColor(context, R.color.terminal_tabs_selected_text_color_dark_style);
        if (theme.equals("Material Light")) {
            ContextCompat.getColor(context, R.color.additional_keyboard_background_color_light);
            defaultColor = ContextCompat.getColor(context, R.color.terminal_tabs_text_color_light_style);
            selectedColor = ContextCompat.getColor(context, R.color.terminal_tabs_selected_text_color_light_style);
        }
        // The quick-connect icon follows the stored theme id rather than the theme name: id 0
        // picks the plain plus icon and any other id the white one.
        int buttonIconId = TermiusStorage.getInstance().getThemeId() == 0
                ? R.drawable.ic_quick_connect_plus
                : R.drawable.ic_quick_connect_plus_white;

        themeName = theme;
        tabLayout.setTabTextColors(defaultColor, selectedColor);
        tabLayout.setSelectedTabIndicatorColor(selectedColor);
        setButtonIcon(quickConnectButton, buttonIconId);
    }

    private void setButtonIcon(TextView button, int iconId) {
        // Draws the icon through an image span over a one-character placeholder, covering index 0
        // to 1, so the icon takes the place of the text.
        ImageSpan imageSpan = new ImageSpan(context, iconId);
        SpannableStringBuilder ssb = new SpannableStringBuilder("g");
        ssb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Applies one visibility to the background, tab strip, shadow and quick-connect layout, so all
     * four change together.
     */
    public void setTabsVisibility(int visibility) {
        tabsBackground.setVisibility(visibility);
        tabLayout.setVisibility(visibility);
        quickConnectShadow.setVisibility(visibility);
        quickConnectLayout.setVisibility(visibility);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Requires an existing menu; it clears the adapter and dismiss listener before dropping the
     * reference, so the popup keeps no callbacks into this manager.
     */
    public void destroyContextMenu() {
        contextMenu.setAdapter((ListAdapter) null);
        contextMenu.setOnDismissListener((PopupWindow.OnDismissListener) null);
        contextMenu = null;
    }

    public static class TabAnalyticsEvent { }

    public void handleTabMenuAction(int sessionId, TerminalPage session,
                                    int position, int selectedAction) {
        // Does nothing when no menu exists; otherwise the menu is closed before the chosen action
        // runs.
        if (contextMenu != null) {
            contextMenu.dismiss();
            // Looked up by id here and used only by the colour-scheme action.
            TerminalSession terminalSession = SessionManager.getInstance().getTerminalSession(sessionId);
            switch (selectedAction) {
                case 0:
                    // Open a new session with a copy of the tab's connection
                    if (session.getConnection().getHostType() == ConnectionType2.local) {
                        boolean executable = ValidationUtils.hasAccess(session.getActivity());
                        if (!executable) {
                            ValidationUtils.requestAccess(session, 10);
                            return;
                        }

                        Connection copy = session.getConnection().cloneConnection();
                        TerminalConnectionManager.startTerminalSession(context, copy);
                    } else {
                        Connection copy = session.getConnection().cloneConnection();
                        TerminalConnectionManager.startTerminalSession(context, copy);
                    }
                    break;
                case 1:
                    showColorSchemeDialog(terminalSession, position);
                    break;
                case 2:
                    showRenameDialog(position);
                    break;
                case 3:
                    // Ends the session with the id captured when the menu was built.
                    SessionManager.getInstance().disconnectTerminalSession(sessionId, true);
                    break;
            }
        }
    }

    /**
     * Opens a grid of schemes with the connection's current one checked. Each pick is applied at
     * once to the connection and the live terminal, and OK only cancels the dialog, so the last
     * pick stays in effect.
     */
    private void showColorSchemeDialog(TerminalSession terminalSession, int position) {
        Connection connection = terminalSessions.getPage(position).getConnection();
        TerminalView terminalView = terminalSessions.getPage(position).getTerminalView();
        // Kept as the scheme to restore on reset and as the value that decides whether reset is
        // enabled.
        String connectionColor = connection.getColorScheme();

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.chooseColorScheme);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.color_scheme_choose_dialog, null);
        GridView gridView = (GridView) dialogView.findViewById(R.id.scheme_grid_view);
        // indexOf gives -1 when the stored name is not in the list, and that -1 is what the
        // adapter receives.
        int checkedColorScheme = ColorSchemes.NAMES.indexOf(connectionColor);
        ColorSchemeAdapter adapter = new ColorSchemeAdapter(context, checkedColorScheme);
        gridView.setAdapter(adapter);

        builder.setView(dialogView);
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        // No listener is passed here; the reset listener is set straight on the button once the
        // dialog is shown, which keeps a reset tap from dismissing the dialog.
        builder.setNeutralButton(R.string.reset,null );

        AlertDialog dialog = builder.create();
        // Dialog buttons only exist after the dialog is shown, so they are wired up in this show
        // listener.
        dialog.setOnShowListener(dialogInterface -> {
            Button resetButton = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_NEUTRAL);
            // Reset restores the scheme the connection had when the dialog was opened
            resetButton.setOnClickListener(v -> {
                adapter.setSelectedPosition(ColorSchemes.NAMES.indexOf(connectionColor));
                connection.setColorScheme(connectionColor);
                ColorScheme colorScheme = ColorSchemes.findByName(connection.getColorScheme());
                // The scheme is set on the live terminal, and postInvalidate queues a redraw of
                // the view with the new colours.
                terminalSession.getTerminal().setColorScheme(colorScheme);
                terminalView.postInvalidate();
                adapter.notifyDataSetChanged();
                resetButton.setEnabled(false);
            });
            // Reset starts disabled because nothing has changed yet.
            resetButton.setEnabled(false);
            gridView.setOnItemClickListener((parent, view, itemPosition, id) -> {
                adapter.setSelectedPosition(itemPosition);
                connection.setColorScheme(ColorSchemes.NAMES.get(itemPosition));
                ColorScheme colorScheme = ColorSchemes.findByName(connection.getColorScheme());
                terminalSession.getTerminal().setColorScheme(colorScheme);
                terminalView.postInvalidate();
                adapter.notifyDataSetChanged();
                // Reset is enabled only while the picked name differs from the opening one;
                // picking the opening scheme again disables it.
                resetButton.setEnabled(!ColorSchemes.NAMES.get(itemPosition).equals(connectionColor));
            });
        });
        dialog.show();
    }

    /**
     * Prefills the field with the tab's current title, selected on focus so typing replaces it; OK
     * passes the input and the connection to TabTitleConfirmListener.
     */
    private void showRenameDialog(int position) {
        final Connection connection = terminalSessions.getPage(position).getConnection();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(Html.fromHtml("<font color='#000000'>Change title</font>"));

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.change_page_title_dialog, null);
        final EditText input = (EditText) dialogView.findViewById(R.id.text);

        input.append(terminalSessions.getPageTitle(position));
        input.setSelectAllOnFocus(true);

        builder.setView(dialogView);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(android.R.string.ok, new TabTitleConfirmListener(this, input, connection));

        AlertDialog dialog = builder.create();
        // Asks for the soft keyboard to show when the dialog window opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        // The buttons only exist after show, so their text colours are set here.
        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonPositive.setTextColor(Color.BLACK);
        buttonNegative.setTextColor(Color.BLACK);
    }
}
