/*
 * Shows an empty-search hint and a line that echoes the search query as search state changes.
 * bindHintView supplies the container and its hint view, setHintResId the hint text, and
 * setSearchText the query line; updateSearchState then toggles the container and restyles both.
 * Until bindHintView runs, updateSearchState does nothing, so the query line is not updated
 * either.
 */
package com.server.auditor.ssh.client.ui;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;

public class SearchHintController {
    private View container;
    private TextView hintView;
    private int hintResId;
    private TextView searchText;
    private final int defaultHintResId;

    public SearchHintController() {
        defaultHintResId = R.string.empty_hint_search;
    }

    private void updateHint(boolean isFiltering, String query) {
        String hintText;

        // The hint is rebuilt only while the query is empty, the case in which its container can
        // be visible.
        if (hintView != null && TextUtils.isEmpty(query)) {
            SpannableString spannableString = new SpannableString(hintView.getContext().getString(hintResId));
            // Only the first "+" becomes an inline plus icon aligned to the baseline.
            if (spannableString.toString().contains("+")) {
                int plusIndex = spannableString.toString().indexOf("+");
                spannableString.setSpan(new ImageSpan(hintView.getContext(), R.drawable.ic_green_plus_small_padding, ImageSpan.ALIGN_BASELINE), plusIndex, plusIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            hintView.setText(spannableString);
        }
        if (searchText != null) {
            // Visible only while filtering with a non-empty query.
            if (!TextUtils.isEmpty(query) && isFiltering) {

                searchText.setVisibility(View.VISIBLE);

                hintText = searchText.getContext().getString(R.string.empty_hint_search, query);

                SpannableStringBuilder spannable = new SpannableStringBuilder(hintText);

                // The query colour runs from just after the first apostrophe to before the last
                // character: a text of length 20 with its first apostrophe at index 14 gives
                // indices 15 to 18. Without an apostrophe, start becomes 0.
                int start = spannable.toString().indexOf('\'') + 1;
                int end = spannable.length() - 1;
                ForegroundColorSpan foregroundSpanQuery = new ForegroundColorSpan(ContextCompat.getColor(searchText.getContext(), R.color.serch_view_text));

                // Theme id 0 gets black base text and any other theme gets white; this whole-text
                // span is set first, so the query span set after it wins inside its range.
                spannable.setSpan(
                        TermiusStorage.getInstance().getThemeId() == 0 ?
                                new ForegroundColorSpan(ContextCompat.getColor(searchText.getContext(), R.color.black_alpha_100))
                                : new ForegroundColorSpan(ContextCompat.getColor(searchText.getContext(), R.color.white)),
                        0,
                        spannable.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                spannable.setSpan(
                        foregroundSpanQuery,
                        start,
                        end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                searchText.setText(spannable);

            } else {
                searchText.setVisibility(View.GONE);
            }
        }
    }

    public void setHintResId(int hintResId) {
        this.hintResId = hintResId;
    }

    public void bindHintView(View container) {
        this.container = container;
        this.hintView = container.findViewById(R.id.empty_hint);
    }

    public void setSearchText(TextView searchText) {
        this.searchText = searchText;
    }

    public void updateSearchState(boolean isFiltering, String query) {
        if (container != null) {

            if (isFiltering && TextUtils.isEmpty(query)) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }

            updateHint(isFiltering, query);
        }
    }
}
