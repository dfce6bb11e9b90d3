/*
 * Text field that keeps a list of objects in step with replacement spans in its text. The
 * constructor lays a span watcher over the whole text, and the watcher adds or drops an object
 * whenever a TokenImageSpan is added or removed, so the list changes only through span changes.
 * Objects enter as AddTokenSpanRunnable instances, posted by addObject or run at once when typed
 * text or a picked suggestion completes. They leave when removeSpan deletes a token's text, or on
 * a tap when the click style is Delete.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text field that shows its objects as tokens: each object is drawn from its view as a span over
 * its text and a trailing separator. Typed text becomes an object on completion.
 */
public abstract class TokenCompleteTextView extends MultiAutoCompleteTextView {

    /**
     * Delete is the only style: with it set, a tap on a token removes it.
     */
    public enum TokenDeleteStyle {
        Delete
    }

    boolean allowDuplicates = true;
    /**
     * The live list is returned by getObjects, not a copy; only the span watcher adds to it or
     * removes from it.
     */
    final List<Object> objects = new ArrayList<>();
    boolean hintVisible = false;
    /**
     * Length of leading text that completion skips and TokenInputFilter guards; empty means
     * completion may start at offset 0.
     */
    String prefix = "";
    final TokenSpanWatcher spanWatcher = new TokenSpanWatcher();
    private TokenDeleteStyle tokenClickStyle;
    /**
     * Set by convertSelectionToString and read by replaceText, so a suggestion must pass through
     * the first before the second runs.
     */
    private Object selectedObject;

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Comma tokens match the ',' that buildSpannableForText puts after each token's text.
        setTokenizer(new CommaTokenizer());
        Editable text = getText();
        // INCLUSIVE_INCLUSIVE lets the watcher's range grow with text inserted at either end, so
        // it keeps covering the whole text.
        text.setSpan(spanWatcher, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    protected abstract View getViewForObject(Object object);

    /**
     * A null result leaves the typed text as it is (performCompletion checks for it).
     */
    protected abstract Object createObject(String input);

    public void allowDuplicates(boolean allow) {
        allowDuplicates = allow;
    }

    public void setTokenClickStyle(TokenDeleteStyle style) {
        tokenClickStyle = style;
    }

    public List<Object> getObjects() {
        return objects;
    }

    public void addObject(Object object) {
        // Posted, so the token and its list entry appear only after the current message has run,
        // not when this returns.
        post(new AddTokenSpanRunnable(this, object, object.toString()));
    }

    public void removeObject(Object object) {
        post(new RemoveTokenSpanRunnable(this, object));
    }

    /** The object's text with the separator that the span leaves out. */
    SpannableStringBuilder buildSpannableForText(CharSequence text) {
        // For example, "bob" becomes "bob,".
        return new SpannableStringBuilder(text).append(',');
    }

    TokenImageSpan buildSpanForObject(Object object) {
        return new TokenImageSpan(getViewForObject(object), object);
    }

    /** Deletes the token's text with its separator; the watcher then drops the object. */
    void removeSpan(TokenImageSpan span) {
        Editable text = getText();
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);
        // A negative start means the span is no longer in the text.
        if (start < 0) {
            return;
        }
        // The end + 1 takes the separator too; the min guards a token at the very end with no
        // separator. Example: in "bob,ann," the span of ann is [4,7), so [4,8) is deleted.
        text.delete(start, Math.min(end + 1, text.length()));
    }

    /** Typed text after the last token becomes an object at once, unless a suggestion is picked. */
    @Override
    public void performCompletion() {
        // A highlighted suggestion goes through the superclass, which calls
        // convertSelectionToString and then replaceText.
        if (getListSelection() != ListView.INVALID_POSITION) {
            super.performCompletion();
            return;
        }
        Editable text = getText();
        int start = completionStart(text);
        // Example: in "bob, al" with a token span of [0,3), start is 4 and " al" is trimmed to
        // "al".
        Object object = createObject(text.subSequence(start, text.length()).toString().trim());
        if (object != null) {
            // The typed text goes first so the token takes its place; the runnable is run directly
            // so the token is in place before this returns.
            text.delete(start, text.length());
            new AddTokenSpanRunnable(this, object, object.toString()).run();
        }
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        selectedObject = selectedItem;
        // The empty string is ignored: replaceText builds the token from selectedObject instead.
        return "";
    }

    @Override
    protected void replaceText(CharSequence text) {
        Editable editable = getText();
        editable.delete(completionStart(editable), editable.length());
        new AddTokenSpanRunnable(this, selectedObject, selectedObject.toString()).run();
    }

    /**
     * Offset just past the separator of the last token, at least the prefix length and at most the
     * text length. Example: "bob,ann,x" with spans ending at 3 and 7 gives max(0, 4, 8) = 8.
     */
    private int completionStart(Editable text) {
        int start = prefix.length();
        for (TokenImageSpan span : text.getSpans(0, text.length(), TokenImageSpan.class)) {
            start = Math.max(start, text.getSpanEnd(span) + 1);
        }
        return Math.min(start, text.length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift counts, and only with the Delete style; every other event falls
        // through.
        if (tokenClickStyle == TokenDeleteStyle.Delete && event.getActionMasked() == MotionEvent.ACTION_UP) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            TokenImageSpan[] spans = getText().getSpans(offset, offset, TokenImageSpan.class);
            if (spans.length > 0) {
                removeSpan(spans[0]);
                // Consuming the event keeps the superclass from also handling the tap.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** Draws the object's view in place of its text. */
    public class TokenImageSpan extends ReplacementSpan {
        private final View view;
        private final Object token;

        TokenImageSpan(View view, Object token) {
            this.view = view;
            this.token = token;
        }

        public Object getToken() {
            return token;
        }

        private void measure() {
            // Width inside the field's padding; AT_MOST caps a token at it, and UNSPECIFIED lets
            // the view take its natural width before the field has been laid out.
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0),
                    width > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Laying out at (0,0) makes getRight and getBottom equal the measured width and
            // height.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            measure();
            if (fm != null) {
                int height = view.getMeasuredHeight();
                // The whole view height sits above the baseline, so the line is at least as tall
                // as the token. Example: a 48-pixel view gives ascent -48 and descent 0.
                fm.ascent = fm.top = -height;
                fm.descent = fm.bottom = 0;
            }
            // Measurement is redone on every call, so the width tracks the field's current width.
            return view.getRight();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            canvas.save();
            // Places the view's bottom on the line's bottom; save and restore keep this shift away
            // from the rest of the text.
            canvas.translate(x, bottom - view.getBottom());
            view.draw(canvas);
            canvas.restore();
        }
    }

    /** Keeps the object list in step with the token spans in the text. */
    class TokenSpanWatcher implements SpanWatcher {
        @Override
        public void onSpanAdded(Spannable text, Object what, int start, int end) {
            if (what instanceof TokenImageSpan) {
                objects.add(((TokenImageSpan) what).getToken());
            }
        }

        @Override
        public void onSpanRemoved(Spannable text, Object what, int start, int end) {
            if (what instanceof TokenImageSpan) {
                // Drops the first equal object, so with duplicates one copy goes per removed span.
                objects.remove(((TokenImageSpan) what).getToken());
            }
        }

        /**
         * A moved span keeps its object, so the list needs no change.
         */
        @Override
        public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
        }
    }
}
