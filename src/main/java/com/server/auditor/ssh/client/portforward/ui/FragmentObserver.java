package com.server.auditor.ssh.client.portforward.ui;

/**
 * Forwards each value it observes to RulesListFragment.onStateChanged after casting it to Boolean;
 * any other value type throws ClassCastException.
 */
public final class FragmentObserver implements androidx.lifecycle.Observer {
    private final RulesListFragment fragment;

    public FragmentObserver(RulesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        fragment.onStateChanged((Boolean) value);
    }
}
