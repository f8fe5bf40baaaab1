package com.zalriza.dkp.al.android.tsct;

import com.zalriza.dkp.al.android.util.secure.SecureRandomString;

/**
 * Frame layout: prefix char, "YH", 2-char code, encoded body of text plus tail, "LY", suffix char.
 */
public final class TrainedSymbolCodeText {

    private final TrainedSymbol symbol= new TrainedSymbol();
    private final TrainedSymbolCode codec = new TrainedSymbolCode();

    private final String startMarker= "YH";
    private final String endMarker= "LY";

    private char prefixChar, suffixChar;

    private String tail;
    private String code= "TA";

    //public readonly
    private String text;
    public final String getText() { return text; }


    //-------------------------------------------------


    //return null on fail or 'this' if parsed
    public final TrainedSymbolCodeText parse(String encoded) {

        // Throws NullPointerException on null input.
        int 
            i= encoded.indexOf(startMarker);
        if (-1 == i) return null;

        // Cutting at the start marker first makes the end marker search begin there, so an "LY"
        // before "YH" is ignored.
        encoded= encoded.substring(i);

        i= encoded.indexOf(endMarker);
        if(-1==i) return null;

        // What remains between the markers is the raw code followed by the encoded body.
        encoded= encoded.substring(startMarker.length(), i);

        //layout: 2 code chars, 12 chars of encoded text, 4 chars of encoded tail
        if (18 != encoded.length()) return null;

        // The code is kept as its raw two letters, not decoded.
        this.code= encoded.substring(0, 2);
        encoded= encoded.substring(2);

        String line= encoded.substring(0,12);
        // Encoded text ends at the pair for '+'; without that pair the block is no code.
        int end= line.indexOf(codec.encodeChar('+'));
        if (-1 == end) return null;
        line= line.substring(0, end);
        this.text= codec.decode(line);

        // The last 4 encoded chars decode to 2 tail characters.
        this.tail= codec.decode(encoded.substring(12));

        return this;
    }


    //-------------------------------------------------


    @Override
    public final String toString() {

        String text= this.text;
        String body;

        // Text under 6 chars gets a '+' and random filler up to 6, e.g. "abc" becomes "abc+" plus
        // 2 random chars; text of 6 or more gets no '+', which parse needs to find the end.
        if (6 > this.text.length()) {

            //mark end of text
            text+= "+";

            int adding= 6 - text.length();

            if (0 < adding) {
                //append trash
                text+= new SecureRandomString().randomString(adding);
            }
        }

        // Throws NullPointerException if text is null, and appends "null" if tail was never set.
        body= text + this.tail;

        return prefixChar + startMarker + code + codec.encode(body) + endMarker + suffixChar;
    }


    //-------------------------------------------------


    public TrainedSymbolCodeText() {
    }
}
