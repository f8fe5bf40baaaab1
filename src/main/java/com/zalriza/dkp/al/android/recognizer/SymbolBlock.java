/*
 * Rectangle that also carries recognised text and a confidence. It can absorb another symbol
 * through a union of bounds, concatenated text and a length-weighted confidence.
 */
package com.zalriza.dkp.al.android.recognizer;

/**
 * Symbol area.
 */
public class SymbolBlock extends Block {

    public String getText() { return text; }

    protected float confidence;
    protected String text;



    public SymbolBlock() {
        super();
        confidence = 0f;
        text = "";
    }

    public SymbolBlock(String text, float conf, int l, int t, int r, int b) {
        super(l, t, r, b);
        this.text = text;
        this.confidence = conf;
    }

    @Override
    public Boolean isEmpty() {
        // Empty here means zero bounds, zero confidence and empty text together.
        if (super.isEmpty()
                && 0f == confidence
                && 0 == text.length()) { return true; }
        return false;
    }

    public void merge(SymbolBlock b) {
        if (this.isEmpty()) {
            this.copyFrom(b);

            this.text = b.text;
            this.confidence = b.confidence;
        }
        else {
            super.union(b);

            int l1 = text.length();
            int l2 = b.text.length();

            // Confidence is weighted by text length: "ab" at 90 merged with "c" at 60 gives (180 +
            // 60) / 3 = 80.
            confidence = ((confidence * l1) + (b.confidence * l2)) / (l1 + l2);
            text += b.text;
        }
    }

}
