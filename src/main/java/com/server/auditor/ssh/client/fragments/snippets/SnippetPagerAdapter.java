/*
 * Pager adapter over an ordered list of fragments supplied by setFragments; count and pages come
 * straight from that list, and titles depend only on position: 0 is "Hosts", any other is
 * "Terminals".
 */
package com.server.auditor.ssh.client.fragments.snippets;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class SnippetPagerAdapter extends FragmentPagerAdapter
{
    private final List<Fragment> fragments;
    
    SnippetPagerAdapter(final FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragments = new ArrayList<Fragment>(2);
    }
    
    @Override
    public int getCount() {
        return this.fragments.size();
    }
    
    @Override
    public CharSequence getPageTitle(final int n) {
        if (n == 0) {
            return "Hosts";
        }
        return "Terminals";
    }
    
    /**
     * Replaces the whole list; call it before the adapter is attached so the pager sees the pages.
     */
    void setFragments(final Collection<Fragment> collection) {
        this.fragments.clear();
        this.fragments.addAll(collection);
    }
    
    @Override
    public Fragment getItem(final int n) {
        return this.fragments.get(n);
    }
}
