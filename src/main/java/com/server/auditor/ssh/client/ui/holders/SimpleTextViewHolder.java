/*
 * Base holder for rows whose text is in the platform view android.R.id.text1. The view is found
 * once and returned by getTextView.
 */
package com.server.auditor.ssh.client.ui.holders;

import android.view.View;
import android.widget.TextView;

public abstract class SimpleTextViewHolder<T> extends BaseViewHolder<T> {

    private TextView textView;

    public SimpleTextViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(android.R.id.text1);
    }

    public TextView getTextView() {
        return textView;
    }
}
