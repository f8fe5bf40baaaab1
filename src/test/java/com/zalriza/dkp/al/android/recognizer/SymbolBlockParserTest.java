package com.zalriza.dkp.al.android.recognizer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** A line that was joined to the line above it is not reported again on its own. */
public class SymbolBlockParserTest {

    private static SymbolBlockBuffer line(int top) {
        SymbolBlockBuffer buffer = new SymbolBlockBuffer();
        for (int i = 0; i < 12; i++) {
            buffer.merge(new SymbolBlock("A", 90f, i * 10, top, i * 10 + 8, top + 10));
        }
        return buffer;
    }

    @Test
    public void aBufferInsideAnExtendedOneIsDropped() {
        List<SymbolBlockBuffer> lines = new ArrayList<SymbolBlockBuffer>();
        lines.add(line(0));
        lines.add(line(15));

        List<SymbolBlockBuffer> codes = new SymbolBlockParser().filterBuffers(lines);

        assertEquals(1, codes.size());
        assertEquals(24, codes.get(0).getBlockCount());
        assertEquals(25, codes.get(0).getBottom());
    }
}
