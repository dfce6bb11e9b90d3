/*
 * Pager adapter over SidePanel tabs, where each tab supplies both its page and its title resource,
 * resolved through the application context. setItems stores the list by reference, and getItem
 * casts each tab to Fragment, so every SidePanel passed in must also be a Fragment.
 */
package com.server.auditor.ssh.client.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanel;

import java.util.ArrayList;
import java.util.List;

public class TitledPagerAdapter extends FragmentStatePagerAdapter {

    private List<SidePanel> tabs = new ArrayList<>(2);

    public TitledPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TermiusApplication.getTermiusAppContext().getResources().getString(tabs.get(position).getTitleResId());
    }

    public void setItems(List<SidePanel> items) {
        tabs = items;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) tabs.get(position);
    }
}
