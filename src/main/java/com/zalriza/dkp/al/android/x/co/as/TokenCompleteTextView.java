package com.zalriza.dkp.al.android.x.co.as;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text field whose entries (recipients) are shown as tokens: each object picked from the adapter
 * or typed and ended with ',' or ';' becomes a span drawn with the view the subclass makes for it.
 * getObjects() gives the objects in token order.
 *
 * @param <T> the object behind a token
 */
public abstract class TokenCompleteTextView<T> extends MultiAutoCompleteTextView {

    /** What a tap on a token does. */
    public enum TokenClickStyle {
        None, Delete, Select, SelectDeselect
    }

    private TokenClickStyle tokenClickStyle = TokenClickStyle.None;
    private boolean allowDuplicates = true;
    private T selectedObject;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTokenizer(new CharacterTokenizer(new char[] {',', ';'}));
    }

    /** The view that draws one token. */
    protected abstract View getViewForObject(T object);

    /** The object for text typed without picking a suggestion (null: the text is dropped). */
    protected abstract T defaultObject(String completionText);

    /** One token: its object drawn by its view. */
    protected class TokenImageSpan extends ViewSpan {
        private final T token;

        public TokenImageSpan(View view, T token) {
            super(view, getWidth() > 0 ? getWidth() - getPaddingLeft() - getPaddingRight() : getResources().getDisplayMetrics().widthPixels);
            this.token = token;
        }

        public T getToken() {
            return token;
        }
    }

    public void setTokenClickStyle(TokenClickStyle style) {
        tokenClickStyle = style;
    }

    public void allowDuplicates(boolean allow) {
        allowDuplicates = allow;
    }

    /** The objects of the tokens, in text order. */
    public List<T> getObjects() {
        List<T> objects = new ArrayList<T>();
        for (TokenImageSpan span : spans()) objects.add(span.getToken());
        return objects;
    }

    /** Adds a token for object at the end of the text. */
    public void addObject(T object) {
        if (object == null || (!allowDuplicates && getObjects().contains(object))) return;
        Editable text = getText();
        int start = text.length();
        text.append(tokenText(object));
        text.setSpan(new TokenImageSpan(getViewForObject(object), object), start, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Removes every token of object. */
    public void removeObject(T object) {
        Editable text = getText();
        for (TokenImageSpan span : spans()) {
            if (span.getToken() == object || (span.getToken() != null && span.getToken().equals(object))) removeSpan(text, span);
        }
    }

    /** Removes all tokens and text. */
    public void clear() {
        getText().clear();
        selectedObject = null;
    }

    private CharSequence tokenText(T object) {
        String s = String.valueOf(object);
        return (s.length() == 0 ? " " : s) + ",";
    }

    private List<TokenImageSpan> spans() {
        Editable text = getText();
        @SuppressWarnings("unchecked")
        TokenImageSpan[] found = text.getSpans(0, text.length(), TokenImageSpan.class);
        List<TokenImageSpan> list = new ArrayList<TokenImageSpan>();
        for (TokenImageSpan s : found) list.add(s);
        java.util.Collections.sort(list, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        return list;
    }

    private void removeSpan(Editable text, TokenImageSpan span) {
        int start = text.getSpanStart(span), end = text.getSpanEnd(span);
        text.removeSpan(span);
        if (end < text.length() && text.charAt(end) == ',') end++;
        if (start >= 0) text.delete(start, end);
        if (selectedObject == span.getToken()) selectedObject = null;
    }

    private Object picked;

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        picked = selectedItem;
        return super.convertSelectionToString(selectedItem);
    }

    /** A suggestion picked from the adapter becomes a token in place of the typed text. */
    @Override
    @SuppressWarnings("unchecked")
    protected void replaceText(CharSequence ignored) {
        clearComposingText();
        if (picked == null) return;
        T object = (T) picked;
        picked = null;
        Editable text = getText();
        int end = getSelectionEnd();
        int start = getTokenizerStart(text, end);
        text.delete(start, end);
        if (!allowDuplicates && getObjects().contains(object)) return;
        SpannableStringBuilder token = new SpannableStringBuilder(tokenText(object));
        token.setSpan(new TokenImageSpan(getViewForObject(object), object), 0, token.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.insert(start, token);
    }

    private int getTokenizerStart(Editable text, int end) {
        int start = end;
        while (start > 0 && text.charAt(start - 1) != ',' && text.charAt(start - 1) != ';') start--;
        while (start < end && text.charAt(start) == ' ') start++;
        return start;
    }

    /** Ends typed text as a token on ',' ';' or Enter, and deletes the selected token on Delete. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && selectedObject != null) {
            removeObject(selectedObject);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_COMMA || keyCode == KeyEvent.KEYCODE_SEMICOLON) {
            if (commitTypedText()) return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean commitTypedText() {
        Editable text = getText();
        int end = text.length();
        int start = end;
        List<TokenImageSpan> spans = spans();
        if (!spans.isEmpty()) start = Math.min(end, text.getSpanEnd(spans.get(spans.size() - 1)) + 1);
        else start = 0;
        String typed = text.subSequence(start, end).toString().trim();
        if (typed.length() == 0) return false;
        T object = defaultObject(typed);
        text.delete(start, end);
        if (object != null) addObject(object);
        return true;
    }

    /** A tap on a token acts by the click style. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && tokenClickStyle != TokenClickStyle.None && getLayout() != null) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            Editable text = getText();
            for (TokenImageSpan span : spans()) {
                if (offset < text.getSpanStart(span) || offset > text.getSpanEnd(span)) continue;
                if (tokenClickStyle == TokenClickStyle.Delete) {
                    removeSpan(text, span);
                } else {
                    boolean select = selectedObject != span.getToken();
                    if (!select && tokenClickStyle == TokenClickStyle.Select) {
                        removeSpan(text, span);
                    } else {
                        for (TokenImageSpan other : spans()) other.view.setSelected(false);
                        span.view.setSelected(select);
                        selectedObject = select ? span.getToken() : null;
                        invalidate();
                    }
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
