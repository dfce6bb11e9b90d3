package com.server.auditor.ssh.client.fragments.snippets;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;

/** The "More information" link of the knock editor's hint: explains how a sequence is written. */
class MoreInfoSpan extends ClickableSpan {
    private final PortKnockingFragment fragment;

    MoreInfoSpan(PortKnockingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        new AlertDialog.Builder(fragment.requireContext())
                .setMessage(R.string.port_knocking_more_info)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
