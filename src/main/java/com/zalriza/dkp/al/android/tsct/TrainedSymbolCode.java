/*
 * Converts text to and from a two-letter code. Each of the 65 Base64 alphabet characters, taken in
 * the order A–Z, a–z, 0–9, '+', '/', '=', gets an index n. It becomes the letters at positions n/9
 * and n%9 of the sequence A,D,E,X,H,P,T,Z,L. encode runs a string through encodeChar one character
 * at a time, and decode splits its input into pairs and maps each back through decodePair. The
 * class holds no state, so one instance can serve any number of calls.
 */
package com.zalriza.dkp.al.android.tsct;

public final class TrainedSymbolCode {

    /**
     * Built from two '?' chars, so it is always "??". decodePair turns this pair back into '?',
     * because '?' matches none of its first-letter branches.
     */
    public final String placeholder() {
        return "" + '?' + '?';
    }


    /**
     * Example for 'a', index 26: 26/9 = 2 picks E and 26%9 = 8 picks L, giving "EL". The
     * comparisons are case-sensitive, so 'a' and 'A' get different pairs.
     */
    public final String encodeChar(char abc)
    {
        // The placeholder default means any character outside the table, such as a space or '[',
        // still yields exactly two chars. That keeps every encoded string pair-aligned for decode.
        String enc = placeholder();

        if (abc == 'A') enc = "AA";
        else if (abc == 'B') enc = "AD";
        else if (abc == 'C') enc = "AE";
        else if (abc == 'D') enc = "AX";
        else if (abc == 'E') enc = "AH";
        else if (abc == 'F') enc = "AP";
        else if (abc == 'G') enc = "AT";
        else if (abc == 'H') enc = "AZ";
        else if (abc == 'I') enc = "AL";
        else if (abc == 'J') enc = "DA";
        else if (abc == 'K') enc = "DD";
        else if (abc == 'L') enc = "DE";
        else if (abc == 'M') enc = "DX";
        else if (abc == 'N') enc = "DH";
        else if (abc == 'O') enc = "DP";
        else if (abc == 'P') enc = "DT";
        else if (abc == 'Q') enc = "DZ";
        else if (abc == 'R') enc = "DL";
        else if (abc == 'S') enc = "EA";
        else if (abc == 'T') enc = "ED";
        else if (abc == 'U') enc = "EE";
        else if (abc == 'V') enc = "EX";
        else if (abc == 'W') enc = "EH";
        else if (abc == 'X') enc = "EP";
        else if (abc == 'Y') enc = "ET";
        else if (abc == 'Z') enc = "EZ";
        else if (abc == 'a') enc = "EL";
        else if (abc == 'b') enc = "XA";
        else if (abc == 'c') enc = "XD";
        else if (abc == 'd') enc = "XE";
        else if (abc == 'e') enc = "XX";
        else if (abc == 'f') enc = "XH";
        else if (abc == 'g') enc = "XP";
        else if (abc == 'h') enc = "XT";
        else if (abc == 'i') enc = "XZ";
        else if (abc == 'j') enc = "XL";
        else if (abc == 'k') enc = "HA";
        else if (abc == 'l') enc = "HD";
        else if (abc == 'm') enc = "HE";
        else if (abc == 'n') enc = "HX";
        else if (abc == 'o') enc = "HH";
        else if (abc == 'p') enc = "HP";
        else if (abc == 'q') enc = "HT";
        else if (abc == 'r') enc = "HZ";
        else if (abc == 's') enc = "HL";
        else if (abc == 't') enc = "PA";
        else if (abc == 'u') enc = "PD";
        else if (abc == 'v') enc = "PE";
        else if (abc == 'w') enc = "PX";
        else if (abc == 'x') enc = "PH";
        else if (abc == 'y') enc = "PP";
        else if (abc == 'z') enc = "PT";
        else if (abc == '0') enc = "PZ";
        else if (abc == '1') enc = "PL";
        else if (abc == '2') enc = "TA";
        else if (abc == '3') enc = "TD";
        else if (abc == '4') enc = "TE";
        else if (abc == '5') enc = "TX";
        else if (abc == '6') enc = "TH";
        else if (abc == '7') enc = "TP";
        else if (abc == '8') enc = "TT";
        else if (abc == '9') enc = "TZ";
        else if (abc == '+') enc = "TL";
        else if (abc == '/') enc = "ZA";
        else if (abc == '=') enc = "ZD";

        // The result is always two chars long, either a table pair or "??".
        return enc;
    }


    //-------------------------------------------------


    public final String encode(String txt)
    {
        // The output length is always twice txt.length(), because every char adds exactly one
        // pair. For example, "Hi" gives "AZ" + "XZ" = "AZXZ". An empty string gives "".
        StringBuilder enc= new StringBuilder();

        int loop = txt.length();
        for (int i=0; i<loop; i++)
        {
            // A char that has no table entry adds "??" here and does not stop the loop.
            enc.append(encodeChar(txt.charAt(i)));
        }

        return enc.toString();
    }


    //-------------------------------------------------


    public final String decode(String enc)
    {
        // Decoding "AZXZ" reads the pairs AZ and XZ and returns "Hi".
        StringBuilder txt= new StringBuilder();

        //stop on odd length, return empty
        int loop = enc.length();
        // An odd length rejects the whole input, not just its last char. So "AAD" returns "", the
        // same result as an empty input.
        if (0 != loop % 2) return txt.toString();

        for (int i=0; i<loop; i+=2)
        {
            //safe since loop size pre-verified
            txt.append(decodePair(enc.charAt(i), enc.charAt(i+1)));
        }

        // Pairs that are not in the table appear as '?' at their position, so the output always
        // has half as many chars as the input.
        return txt.toString();
    }


    //-------------------------------------------------

    //maps a two-letter pair back to its character, '?' when unknown
    public final char decodePair(char ok,char ak)
    {
        // The first letter picks a row of nine chars and the second letter picks the column inside
        // that row. Rows A through T are full, row Z has only two entries and row Y has only the
        // brackets.
        if ('A' == ok)
        {
            if ('A' == ak) return 'A'; //0x00
            else
            if ('D' == ak) return 'B'; //0x01
            else
            if ('E' == ak) return 'C'; //0x02
            else
            if ('X' == ak) return 'D';
            else
            if ('H' == ak) return 'E';
            else
            if ('P' == ak) return 'F';
            else
            if ('T' == ak) return 'G';
            else
            if ('Z' == ak) return 'H';
            else
            if ('L' == ak) return 'I';
        }
        else
        if ('D' == ok)
        {
            if ('A' == ak) return 'J'; //0x09
            else
            if ('D' == ak) return 'K'; //0x0A
            else
            if ('E' == ak) return 'L'; //0x0B
            else
            if ('X' == ak) return 'M';
            else
            if ('H' == ak) return 'N';
            else
            if ('P' == ak) return 'O';
            else
            if ('T' == ak) return 'P';
            else
            if ('Z' == ak) return 'Q';
            else
            if ('L' == ak) return 'R';
        }
        else
        if ('E' == ok)
        {
            if ('A' == ak) return 'S'; //0x12
            else
            if ('D' == ak) return 'T'; //0x13
            else
            if ('E' == ak) return 'U'; //0x14
            else
            if ('X' == ak) return 'V';
            else
            if ('H' == ak) return 'W'; //0x16
            else
            if ('P' == ak) return 'X'; //0x17
            else
            if ('T' == ak) return 'Y'; //0x18
            else
            if ('Z' == ak) return 'Z'; //0x19
            else
            if ('L' == ak) return 'a'; //0x1A
        }
        else
        if ('X' == ok)
        {
            if ('A' == ak) return 'b';
            else
            if ('D' == ak) return 'c';
            else
            if ('E' == ak) return 'd';
            else
            if ('X' == ak) return 'e';
            else
            if ('H' == ak) return 'f';
            else
            if ('P' == ak) return 'g';
            else
            if ('T' == ak) return 'h';
            else
            if ('Z' == ak) return 'i';
            else
            if ('L' == ak) return 'j';
        }
        else
        if ('H' == ok)
        {
            if ('A' == ak) return 'k'; //0x24
            else
            if ('D' == ak) return 'l'; //0x25
            else
            if ('E' == ak) return 'm'; //0x26
            else
            if ('X' == ak) return 'n';
            else
            if ('H' == ak) return 'o'; //0x28
            else
            if ('P' == ak) return 'p'; //0x29
            else
            if ('T' == ak) return 'q';
            else
            if ('Z' == ak) return 'r';
            else
            if ('L' == ak) return 's';
        }
        else
        if ('P' == ok)
        {
            if ('A' == ak) return 't';
            else
            if ('D' == ak) return 'u';
            else
            if ('E' == ak) return 'v';
            else
            if ('X' == ak) return 'w';
            else
            if ('H' == ak) return 'x';
            else
            if ('P' == ak) return 'y';
            else
            if ('T' == ak) return 'z';
            else
            if ('Z' == ak) return '0';
            else
            if ('L' == ak) return '1';
        }
        else
        if ('T' == ok)
        {
            if ('A' == ak) return '2';
            else
            if ('D' == ak) return '3';
            else
            if ('E' == ak) return '4';
            else
            if ('X' == ak) return '5';
            else
            if ('H' == ak) return '6';
            else
            if ('P' == ak) return '7';
            else
            if ('T' == ak) return '8';
            else
            if ('Z' == ak) return '9';
            else
            if ('L' == ak) return '+';
        }
        else
        if ('Z' == ok)
        {
            // Row Z stops at '=' (index 64), so pairs such as "ZE" or "ZL" fall through to '?'.
            if ('A' == ak) return '/';
            else
            if ('D' == ak) return '=';
        }
        else
        if ('Y' == ok)
        {
            // encodeChar never produces a pair starting with Y. So '[' and ']' can come out of
            // decode, but encoding them gives "??".
            if ('H' == ak) return '[';
            else
            if ('L' == ak) return ']';
        }

        // Reached for an unknown first letter, or for a known first letter with an unlisted second
        // letter, such as "AY", "DA" excepted, or lowercase "aa".
        return '?';
    }
}
