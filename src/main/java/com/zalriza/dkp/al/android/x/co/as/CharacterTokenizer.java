/*
 * Lets a MultiAutoCompleteTextView split its text on any of a configurable set of delimiter
 * characters. findTokenStart and findTokenEnd bound the token around the cursor, and
 * terminateToken appends a delimiter and a space unless the text already ends in a delimiter,
 * carrying spans over for Spanned text.
 */
package com.zalriza.dkp.al.android.x.co.as;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;

/**
 * 本クラスはMultiAutoCompleteTextViewのTokenizerとしてキャラクター区切りの指定を出来る様にする。
 * また、入力フィールド末尾は区切り文字で自動的に終端する。
 */
public class CharacterTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    /** 区切り文字. */
    ArrayList<Character> delimiters;

    /**
     * 指定した区切り文字でキャラクタートークナイズを作成
     * @param delimiters 区切り文字配列。
     */
    CharacterTokenizer(final char[] delimiters) {
        // Delimiters are boxed into a list in the given order; the order matters because
        // terminateToken picks its end mark by index.
        this.delimiters = new ArrayList<Character>(delimiters.length);
        for(char delimiter : delimiters) {
            this.delimiters.add(delimiter);
        }
    }

    /* (非 Javadoc)
     * @see android.widget.MultiAutoCompleteTextView.Tokenizer#findTokenStart(java.lang.CharSequence, int)
     */
    @Override
    public int findTokenStart(final CharSequence text, final int cursor) {
        int i = cursor;
        // Walks back to just after the nearest delimiter, then skips spaces without passing the
        // cursor: delimiters {','}, text "a, bc", cursor 5 gives 3.
        while(i > 0 && !this.delimiters.contains(text.charAt(i-1))) {
            i--;
        }
        while(i < cursor && text.charAt(i) == ' ') {
            i++;
        }
        return i;
    }

    /* (非 Javadoc)
     * @see android.widget.MultiAutoCompleteTextView.Tokenizer#findTokenEnd(java.lang.CharSequence, int)
     */
    @Override
    public int findTokenEnd(final CharSequence text, final int cursor) {
        int i = cursor;
        int len = text.length();
        // Returns the index of the first delimiter at or after the cursor, else the text length.
        while(i < len) {
            if(this.delimiters.contains(text.charAt(i))) {
                return i;
            }
            else {
                i++;
            }
        }
        return len;
    }

    /* (非 Javadoc)
     * @see android.widget.MultiAutoCompleteTextView.Tokenizer#terminateToken(java.lang.CharSequence)
     */
    @Override
    public CharSequence terminateToken(final CharSequence text) {
        int i = text.length();
        while(i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }
        // Trailing spaces are ignored here, so "ab, " is returned unchanged.
        if(i > 0 && this.delimiters.contains(text.charAt(i - 1))) {
            return text;
        }
        else {
            int ti = 0; // トークン配列のIndex。ただし、0が' 'である場合は1固定とする。
            if(this.delimiters.size() > 1) {
                // With delimiters {' ', ','} the end mark is ", "; a lone space delimiter stays at
                // index 0, and an empty delimiter array makes get throw.
                if(this.delimiters.get(0) == ' ') {
                    ti = 1;
                }
            }
            // トークン終端文字として配列の最初の要素が選択される。
            String endmark = this.delimiters.get(ti) + " ";
            if(text instanceof Spanned) {
                // Spans are copied onto the extended text so styling attached to the token
                // survives.
                SpannableString sp = new SpannableString(text + endmark);
                TextUtils.copySpansFrom(
                        (Spanned) text, 0, text.length(), Object.class, sp, 0);
                return sp;
            }
            else {
                return text + endmark;
            }
        }
    }

    // -----------------------------------------------------------------------------------------
    // END
    // -----------------------------------------------------------------------------------------
}
