/*
 * Chains the recognition steps: recognize yields single-character blocks, parseSymbols groups them
 * into line buffers, and filterLongBuffers keeps the long ones. A new SymbolBlockParser is made
 * for each call, so no grouping state carries over between calls.
 */
package com.zalriza.dkp.al.android.recognizer;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Just connector.
 */
public final class TransBoxRecognizer {

    private ImageRecognizer recognizer;

    public TransBoxRecognizer(String datapath, String language) {
        recognizer = new ImageRecognizer(datapath, language);
    }

    public final ArrayList<SymbolBlock> recognize(Bitmap bit, float ratio) {
        return recognizer.recognize(bit, ratio);
    }

    public final ArrayList<SymbolBlockBuffer> parseSymbols(List<SymbolBlock> symbols) {
        final SymbolBlockParser parser;

        parser = new SymbolBlockParser();

        return parser.groupSymbols(symbols);
    }

    public final ArrayList<SymbolBlockBuffer> filterLongBuffers(List<SymbolBlockBuffer> symbol_buffs) {
        final SymbolBlockParser parser;
        final ArrayList<SymbolBlockBuffer> temp;
        final ArrayList<SymbolBlockBuffer> final_list = new ArrayList<SymbolBlockBuffer>();

        SymbolBlockBuffer aBuffer;

        parser = new SymbolBlockParser();

        temp = parser.filterBuffers(symbol_buffs);

        // 리스트의 끝에 있는 것부터 검사한다.
        for (int ldx = temp.size() - 1; ldx >= 0; ldx--) {
            aBuffer = temp.get(ldx);

            // 글자 수가 24개 이상인 버퍼만 남긴다.
            if (24 <= aBuffer.getBlockCount()) {
                final_list.add(aBuffer);
            }
        }

        return final_list;
    }

}
