/*
 * Runs Tesseract over a bitmap as a single text block and turns each recognised symbol into
 * single-character SymbolBlocks. Boxes are divided by ratio to map them back to the caller's
 * scale. A symbol whose text has several characters is split into equal-width slices. A new engine
 * is created, initialised and ended on every call.
 */
package com.zalriza.dkp.al.android.recognizer;

import android.graphics.Bitmap;

import com.googlecode.tesseract.android.ResultIterator;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.util.ArrayList;

/**
 * OCR engine wrapper.
 */
public final class ImageRecognizer {

    private String dataPath;
    private String language;

    /**
     * Holds the whole-page text from the most recent recognize call.
     */
    private String lastText;

    public ImageRecognizer(String datapath, String language) {
        this.dataPath = datapath;
        this.language = language;
    }

    public final ArrayList<SymbolBlock> recognize(Bitmap bitmap, float ratio) {
        ArrayList<SymbolBlock> blocks = new ArrayList<SymbolBlock>();

        TessBaseAPI tessApi = new TessBaseAPI();
        try {
            tessApi.init(this.dataPath, this.language);
            tessApi.setPageSegMode(TessBaseAPI.PageSegMode.PSM_SINGLE_BLOCK);
            tessApi.setImage(bitmap);
            // getUTF8Text runs recognition, which gives the result iterator below results to walk.
            this.lastText = tessApi.getUTF8Text();

            ResultIterator it = tessApi.getResultIterator();
            int level = TessBaseAPI.PageIteratorLevel.RIL_SYMBOL;

            String symbolText;
            SymbolBlock aBlock;

            float conf;
            int cl, ct, cr, cb;
            int l, t, r, b;
            int si, sl, sw;

            if(it != null) {
                do  {
                    symbolText = it.getUTF8Text(level);
                    // Inside a do-while, continue jumps to the loop condition, so a null symbol
                    // still advances the iterator.
                    if (null == symbolText) { continue; }

                    conf = it.confidence(level);

                    int[] box = it.getBoundingBox(level);
                    l = box[0];
                    t = box[1];
                    r = box[2];
                    b = box[3];

                    // restore
                    l = Math.round(l / ratio);
                    t = Math.round(t / ratio);
                    r = Math.round(r / ratio);
                    b = Math.round(b / ratio);

                    // 한 글자인 경우는 그냥 넣자.
                    cl = l;
                    cr = r;
                    ct = t;
                    cb = b;

                    sl = symbolText.length();

                    if (1 == sl) {
                        aBlock = new SymbolBlock(symbolText, conf, cl, ct, cr, cb);
                        blocks.add(aBlock);
                    }
                    else {
                        // 사각형 형판을 글자수만큼 나누자.
                        sw = (cr - cl) / sl;

                        for (si = 0; si < sl; si++) {
                            cl = l + (si * sw);
                            cr = cl + sw;

                            aBlock = new SymbolBlock(
                                    symbolText.substring(si, (si + 1)),    // 1 글자만 잘라야 한다.
                                    conf, cl, ct, cr, cb);
                            blocks.add(aBlock);
                        }
                    }

                } while (it.next(level));
                it.delete();
            }
        }
        finally {
            // Ends the engine even when init or recognition throws, and the exception still
            // propagates.
            tessApi.end();
        }

        return blocks;
    }

}
