/*
 * A token field for tags: typed text becomes a TagDBModel, and each token is shown as a chip
 * inflated from the tag_token layout. Tag models show their title. Other objects show their string
 * form with the compound drawables cleared. Suggestions filter even with no text typed, and errors
 * from the parent's focus handling are caught and printed.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.TagDBModel;

public class TagChipsCompletionView extends TokenCompleteTextView {

    String currentText = "";

    public TagChipsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replaces any filters set earlier with a single TokenInputFilter bound to this view.
        setFilters(new InputFilter[]{ new TokenInputFilter(this) });
    }

    @Override
    protected View getViewForObject(Object object) {
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only for layout params; false keeps the chip from being attached to
        // it.
        LinearLayout view = (LinearLayout)l.inflate(R.layout.tag_token, (ViewGroup) TagChipsCompletionView.this.getParent(), false);

        TextView tagTitleTextView = (TextView) view.findViewById(R.id.tag_title_text_view);
        if(object instanceof TagDBModel) {
            TagDBModel tag = (TagDBModel) object;
            // An empty title is written back into the model itself, so the tag keeps the
            // placeholder title after display.
            if(TextUtils.isEmpty(tag.getTitle())) {
                tag.setTitle("default_empty_tag");
            }
            tagTitleTextView.setText(tag.getTitle());
        } else {
            if(object != null) {
                tagTitleTextView.setText(object.toString());
                tagTitleTextView.setCompoundDrawables(null, null, null, null);
            }
        }
        return view;
    }

    @Override
    protected Object createObject(String input) {
        // Null or empty input yields no object.
        if(TextUtils.isEmpty(input)) {
            return null;
        }

        TagDBModel tag = new TagDBModel(input);

        return tag;
    }

    @Override
    public boolean enoughToFilter() {
        // Always true, so filtering starts even when nothing is typed.
        return true;
    }

    @Override
    public void onFocusChanged(boolean hasFocus, int direction, Rect previous) {
        try {
            super.onFocusChanged(hasFocus, direction, previous);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
