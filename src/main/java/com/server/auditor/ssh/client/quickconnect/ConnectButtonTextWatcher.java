/*
 * Recolors the connect button on each change of the watched text, reading colors through the
 * fragment's activity resources.
 */
package com.server.auditor.ssh.client.quickconnect;

import android.widget.Button;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class ConnectButtonTextWatcher extends SimpleTextWatcher {

    final QuickConnectFragment mFragment;
    final Button mConnectButton;


    ConnectButtonTextWatcher(QuickConnectFragment fragment, Button connectButton) {
        mFragment = fragment;
        mConnectButton = connectButton;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text gets the accent color, even text that does not parse as a URI; empty
        // text gets black_alpha_38.
        if (s.length() > 0 ) {
            mConnectButton.setTextColor(mFragment.getActivity().getResources().getColor(R.color.accent));
        } else {
            mConnectButton.setTextColor(mFragment.getActivity().getResources().getColor(R.color.black_alpha_38));
        }
    }
}
