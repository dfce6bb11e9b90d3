/*
 * Scroll callback that asks for more history only while the fragment's needsReload flag is set. It
 * then turns on the adapter's loading row and posts a ReloadRunnable to the RecyclerView's queue,
 * so the work runs after the scroll callback returns. loadMore returns true in both branches.
 */
package com.server.auditor.ssh.client.history;

import androidx.recyclerview.widget.GridLayoutManager;

import timber.log.Timber;

class LoadMoreListener
        extends EndlessScrollListener
{
    final HistoryFragment fragment;

    LoadMoreListener(HistoryFragment paramHistoryFragment, GridLayoutManager paramGridLayoutManager)
    {
        super(paramGridLayoutManager);
        this.fragment = paramHistoryFragment;
    }

    @Override
    public boolean loadMore(int paramInt)
    {
        if (!fragment.needsReload)
        {
            Timber.d("not has next", new Object[0]);
            return true;
        }
        Timber.d("onLoadMore with offset %d", Integer.valueOf(paramInt));
        fragment.adapter.setLoading(true);
        fragment.recyclerView.post(new ReloadRunnable(this));
        return true;
    }

    public void reload()
    {
        fragment.adapter.notifyDataSetChanged();
    }
}
