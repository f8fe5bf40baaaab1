/*
 * Runs text recognition over a list of bitmaps on a background thread and collects the codes found
 * as SearchedBoxCode results. start() spawns a worker that reports to an optional listener around
 * recognize(). recognize() first makes sure the trained-data file exists under the app storage
 * directory, copying it from assets if needed. It then feeds each bitmap to TransBoxRecognizer,
 * parses and filters the symbol blocks, and keeps only blocks whose text TrainedSymbolCodeText can
 * parse, dropping duplicates. Bitmaps are recycled once the run ends, and results is filled on the
 * worker thread.
 */
package com.zalriza.dkp.al.android.shortcut;

import android.graphics.Bitmap;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.recognizer.SymbolBlock;
import com.zalriza.dkp.al.android.recognizer.SymbolBlockBuffer;
import com.zalriza.dkp.al.android.recognizer.TransBoxRecognizer;
import com.zalriza.dkp.al.android.tsct.TrainedSymbolCodeText;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class Recognizer {

    public interface RecognizerListener {
        void onStart(Recognizer recognizer);

        void onError(Recognizer recognizer, Exception e);

        void onFinish(Recognizer recognizer);
    }

    /**
     * Used both to name the trained-data file and as an argument to TransBoxRecognizer, so the
     * asset name and the recognizer's expected data must match this value.
     */
    private final String version = "20140922";

    /**
     * Copies the bitmap references into its own list, but the bitmaps themselves are shared with
     * the caller and are recycled after a run.
     */
    public Recognizer(TransBoxApplication app, List<Bitmap> bitmaps, float scale) {
        super();
        this.app = app;
        this.scale = scale;
        this.bitmaps.addAll(bitmaps);
    }

    private TransBoxApplication app;

    private final List<SearchedBoxCode> results = new ArrayList<>();

    /**
     * Returns the live list, which the worker clears and then fills, so it is only complete once
     * onFinish has been called.
     */
    public final List<SearchedBoxCode> getResults() {
        return results;
    }

    /**
     * When non-null, recognize() uses these blocks directly and skips bitmap recognition and the
     * trained-data check.
     */
    private List<SymbolBlockBuffer> buffers;

    /**
     * Returns this so it can be chained before start(); the worker reads the field when it runs.
     */
    public final Recognizer setListener(RecognizerListener listener) {
        this.listener = listener;
        return this;
    }

    private RecognizerListener listener;

    private final List<android.graphics.Bitmap> bitmaps = new ArrayList<>();

    private float scale = 1.0f;

    /**
     * Each call starts a new thread, and every listener callback runs on that thread, not the main
     * thread.
     */
    public final void start() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) listener.onStart(Recognizer.this);
                    recognize();
                    if (listener != null) listener.onFinish(Recognizer.this);
                } catch (Exception e) {
                    if (listener != null) listener.onError(Recognizer.this, e);
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure, so the caller's bitmaps can no longer be
                    // drawn after the run.
                    for (int i = 0; i < bitmaps.size(); i++) {
                        android.graphics.Bitmap b = bitmaps.get(i);
                        if (b != null) b.recycle();
                    }
                }
            }
        });
        worker.start();
    }

    /**
     * Callers append "tessdata/" with no separator, so the storage directory string must end with
     * one.
     */
    private final String getDataPath() {
        return app.getTransBoxAl().getStorageDir();
    }

    private final void ensureTrainedData() throws Exception {
        // Creates the storage directory and its tessdata subdirectory; a failed mkdirs aborts
        // before any copy is tried.
        String[] paths = new String[]{getDataPath(), getDataPath() + "tessdata/"};

        for (String path : paths) {
            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    throw new java.lang.Exception("validate dir failed");
                }
            }
        }

        String fileName = version + ".traineddata";
        String pathToDataFile = getDataPath() + "tessdata/" + fileName;
        // The asset is copied only when the file is absent; a failed copy removes the partial
        // file so a later run copies it again.
        if (!(new File(pathToDataFile)).exists()) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = app.getAssets().open("tessdata/" + fileName);
                out = new FileOutputStream(pathToDataFile);
                byte[] buf = new byte[1024 * 4];
                int len;
                // Copies in 4 KB chunks until read returns -1 at end of stream.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                // Only IOException is converted here; the streams are closed when the copy
                // fails.
                closeQuietly(in);
                closeQuietly(out);
                new File(pathToDataFile).delete();
                throw new java.lang.Exception("validate file failed");
            }
        }
    }

    /**
     * Ignores null and swallows close errors, so the original copy failure is the exception that
     * surfaces.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private final void recognize() throws Exception {

        // Cleared at the start, so each run replaces earlier results instead of adding to them.
        results.clear();

        TransBoxRecognizer recognizer = new TransBoxRecognizer(getDataPath(), version);

        List<SymbolBlockBuffer> blocks = new ArrayList<>();
        if (buffers == null) {
            // With no bitmaps the method returns with empty results, and start() still reports
            // onFinish.
            if (bitmaps.size() == 0) return;

            ensureTrainedData();
            List<SymbolBlock> tBlocks = new ArrayList<>();
            for (int i = 0; i < bitmaps.size(); i++) {
                android.graphics.Bitmap bmp = bitmaps.get(i);
                // Null entries are skipped; blocks from all bitmaps are pooled so parseSymbols
                // sees them together.
                if (bmp != null) tBlocks.addAll(recognizer.recognize(bmp, scale));
            }
            blocks.addAll(recognizer.filterLongBuffers(recognizer.parseSymbols(tBlocks)));
        } else {
            blocks.addAll(buffers);
        }

        if (blocks.size() > 0) {
            for (int i = 0; i < blocks.size(); i++) {
                SymbolBlockBuffer b = blocks.get(i);
                Boolean foundSimilar = false;

                TrainedSymbolCodeText trainedSymbolCodeText = new TrainedSymbolCodeText();
                // Blocks whose text does not parse are dropped.
                if (trainedSymbolCodeText.parse(b.getText()) == null) continue;

                int left = b.getLeft();
                int bottom = b.getBottom();
                String text = trainedSymbolCodeText.getText();
                // A block counts as a duplicate only when left, bottom and parsed text all match,
                // e.g. two blocks at left 10, bottom 40 with the same text give one result; top
                // and right are not compared.
                for (int j = 0; j < results.size(); j++) {
                    SearchedBoxCode code = results.get(j);
                    if (left == code.getLeft() && bottom == code.getBottom() && text.equals(code.getText())) {
                        foundSimilar = true;
                        break;
                    }
                }

                if (!foundSimilar) {
                    // Keeps both the parsed text and the raw block text, along with the block
                    // bounds and merge count.
                    results.add(SearchedBoxCode.create(trainedSymbolCodeText.getText(), b.getText(), b.getLeft(), b.getTop(), b.getRight(), b.getBottom(), b.getMergeCount()));
                }

            }
        }
    }
}
