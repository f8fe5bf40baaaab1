package com.zalriza.dkp.al.android.x.co.as;

import android.content.res.ColorStateList;
import android.text.style.TextAppearanceSpan;

/**
 * HINTのTextAppearanceSpan.
 */
class HintSpan extends TextAppearanceSpan {

    /**
     * HintSpanにTextAppearanceSpanを適用する。
     * @param family family
     * @param style style
     * @param size size
     * @param color color
     * @param linkColor linkColor
     */
    HintSpan(String family, int style, int size, ColorStateList color, ColorStateList linkColor) {
        // A separate type lets hint styling be told apart from other TextAppearanceSpans, for
        // example with getSpans.
        super(family, style, size, color, linkColor);
    }

}
