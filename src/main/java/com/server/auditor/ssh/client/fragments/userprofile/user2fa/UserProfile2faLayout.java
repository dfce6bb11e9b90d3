package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;

/**
 * The account screen's two-factor row: its title, shown only while signed in (the code itself is
 * asked for by TwoFactorController when the server wants it).
 */
public class UserProfile2faLayout extends LinearLayout {

    public UserProfile2faLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView title = new TextView(context);
        title.setText(R.string.profile_two_factor);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        addView(title);
        refresh();
    }

    /** Shows the row for a signed-in account only. */
    public void refresh() {
        setVisibility(TermiusStorage.getInstance().isUserAuthorized() ? VISIBLE : GONE);
    }
}
