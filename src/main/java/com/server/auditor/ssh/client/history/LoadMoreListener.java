package com.server.auditor.ssh.client.history;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Pages more history as the grid nears its end.
 */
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
        // Without needsReload no page is requested. True is returned either way.
        if (!fragment.needsReload)
        {
            l.a.b_2.a("not has next", new Object[0]);
            return true;
        }
        l.a.b_2.a("onLoadMore with offset %d", Integer.valueOf(paramInt));
        // The loading flag is set before the reload is posted, so the next layout counts the
        // trailing loading row.
        fragment.adapter.setLoading(true);
        // Posting defers the reload past the current scroll callback.
        fragment.recyclerView.post(new ReloadRunnable(this));
        return true;
    }

    public void reload()
    {
        fragment.adapter.d();
    }
}
