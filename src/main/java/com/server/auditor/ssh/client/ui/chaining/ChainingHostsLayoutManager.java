package com.server.auditor.ssh.client.ui.chaining;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout manager that keeps a reference to its fragment. Its only override, canScrollVertically(), always
 * returns false.
 */
class ChainingHostsLayoutManager extends LinearLayoutManager {
	final ChainingHostsFragment fragment;

	ChainingHostsLayoutManager(ChainingHostsFragment chainingHostsFragment, Context context) {
		super(context);
		this.fragment = chainingHostsFragment;
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}
