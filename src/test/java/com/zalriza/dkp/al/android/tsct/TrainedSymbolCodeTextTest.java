package com.zalriza.dkp.al.android.tsct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** A recognized 24-symbol block is decoded, and a block that is no code gives null. */
public class TrainedSymbolCodeTextTest {

    private final TrainedSymbolCode codec = new TrainedSymbolCode();

    private String frame(String body, String tail) {
        return "X" + "YH" + "TA" + codec.encode(body) + codec.encode(tail) + "LY" + "Z";
    }

    @Test
    public void parseDecodesTheTextBeforeTheEndMark() {
        TrainedSymbolCodeText code = new TrainedSymbolCodeText().parse(frame("ab1+Qz", "k9"));
        assertNotNull(code);
        assertEquals("ab1", code.getText());
    }

    @Test
    public void aBlockWithoutTheEndMarkIsNoCodeInsteadOfAnError() {
        // 12 body symbols with no '+' pair (OCR misread, or a 6-character text)
        assertNull(new TrainedSymbolCodeText().parse(frame("abcdef", "k9")));
    }
}
