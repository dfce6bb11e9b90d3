/*
 * Click handler that opens the billing web page for an email address in whichever app handles VIEW
 * intents, and does nothing if no such app is installed.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class BillingPageListener implements View.OnClickListener {


    final TeamSubscriptionExpiredActivity activity;
    final String email;

    BillingPageListener(TeamSubscriptionExpiredActivity teamSubscriptionExpiredActivity, String str) {
        activity = teamSubscriptionExpiredActivity;
        email = str;
    }

    @Override
    public final void onClick(View view) {
        // Uri.encode escapes characters such as @ and + so the address stays one intact query
        // value.
        String billingUrl = "https://account.example/billing?email=" + Uri.encode(email);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(billingUrl));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app can open the link
        }
    }
}
