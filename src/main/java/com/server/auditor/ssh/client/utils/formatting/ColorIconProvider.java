package com.server.auditor.ssh.client.utils.formatting;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.HighlightUtils;

/** The info line under a host's name: its address, with the search words highlighted. */
public class ColorIconProvider {

    private final Context context;

    public ColorIconProvider(Context context) {
        this.context = context;
    }

    public SpannableStringBuilder formatHostInfo(Host host, String[] highlightWords) {
        SpannableStringBuilder info = new SpannableStringBuilder(host.getReadableHostname());
        return highlightWords == null ? info : HighlightUtils.highlight(highlightWords, info);
    }
}
