/*
 * Supplies pager pages from a caller-supplied fragment list and titles the first two pages from
 * their file sessions. FragmentStatePagerAdapter reads getCount and getItem, so after setFragments
 * the caller must call notifyDataSetChanged before the pager reflects the new list.
 */
package com.server.auditor.ssh.client.pager;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;
import com.server.auditor.ssh.client.sftp.transfer.AbstractSftpFileManager;

import java.util.ArrayList;
import java.util.List;

public class SftpPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Replaced wholesale by setFragments, which stores the given list by reference without copying
     * it.
     */
    private List<Fragment> fragments = new ArrayList<>(2);

    public SftpPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Default title for positions above 1 and for panes that have no session.
        String title = "LOCAL";
        // Positions 0 and 1 are cast to SftpFileSystemFragment, so those pages must be of that
        // type. With an SSH connection the alias wins and an empty alias falls back to the host.
        // Without a connection the bucket name is used. Example: an empty alias with host h gives
        // h.
        if (position == 0 || position == 1) {
            SftpFileSystemFragment sftpFragment = (SftpFileSystemFragment) fragments.get(position);
            AbstractSftpFileManager sftpSession = sftpFragment.getSftpSession();

            if (sftpSession != null && sftpSession.getSshConnection() != null) {
                if (!TextUtils.isEmpty(sftpSession.getSshConnection().getAlias())) {
                    title = sftpSession.getSshConnection().getAlias();
                } else {
                    title = sftpSession.getSshConnection().getHost();
                }
            } else if (sftpSession != null) {
                title = sftpSession.getBucketName();
            }
        }

        return title;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }
}
