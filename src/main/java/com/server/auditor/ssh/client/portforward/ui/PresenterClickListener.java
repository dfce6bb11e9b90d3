package com.server.auditor.ssh.client.portforward.ui;

import android.view.View;

/**
 * Binds one target at construction; each click calls the presenter's onItemClick with that target
 * and the clicked view.
 */
public final class PresenterClickListener implements View.OnClickListener {
    private final RulesAdapter.Presenter presenter;
    private final RulesAdapter.Target target;

    public PresenterClickListener(RulesAdapter.Presenter presenter, RulesAdapter.Target target) {
        this.presenter = presenter;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        presenter.onItemClick(target, view);
    }
}
