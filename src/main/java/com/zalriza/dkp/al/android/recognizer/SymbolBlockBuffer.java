/*
 * Accumulates SymbolBlocks into one growing symbol whose bounds, text and confidence come from
 * SymbolBlock.merge, while keeping the individual blocks in order. After every merge it recomputes
 * the smallest block width and height, the smallest and largest gap between consecutive blocks on
 * a line, and a list of distinct block objects. Merging another buffer appends that buffer's
 * blocks and counts the merge.
 */
package com.zalriza.dkp.al.android.recognizer;

import java.util.ArrayList;

/**
 * A wrapper to store some symbols which have similar bottom coordinates.
 */
public final class SymbolBlockBuffer extends SymbolBlock {

    private final ArrayList<SymbolBlock> blocks = new ArrayList<SymbolBlock>();

    /**
     * These are -1 until a block is stored, and otherwise the minimum over all blocks: widths 10,
     * 7 and 12 give 7.
     */
    private int minWidth;
    private int minHeight;

    /** minimum space between symbols */
    private int minGap;
    /** maximum space between symbols */
    private int maxGap;

    /**
     * Counts buffer-into-buffer merges; merging a single symbol does not change it.
     */
    protected int mergeCount;

    // distinct block objects
    private final ArrayList<Block> uniqueBounds = new ArrayList<Block>();

    public int getBlockCount() { return blocks.size(); }
    public int getMinWidth() { return minWidth; }
    public int getMinHeight() { return minHeight; }
    public int getMergeCount() { return mergeCount; }

    public SymbolBlockBuffer() {
        super();
    }

    public SymbolBlockBuffer(SymbolBlock init) {
        super();
        this.merge(init);
    }

    @Override
    public final Boolean isEmpty() {
        // Once any block is stored, the buffer is never empty again, even if its bounds are all
        // zero.
        if (super.isEmpty()
                && 0 == blocks.size()
                && 0 == uniqueBounds.size()
                ) { return true; }
        return false;
    }

    @Override
    public final void merge(SymbolBlock s) {
        if (this.isEmpty()) {
            this.copyFrom(s);

            this.text = s.text;
            this.confidence = s.confidence;

            blocks.add(s);
        }
        else {
            super.merge(s);

            blocks.add(s);
        }

        this.updateStats();
    }

    public final void merge(SymbolBlockBuffer b) {
        // Going through super uses SymbolBlock.merge, which combines bounds, text and confidence
        // before this buffer copies the other buffer's blocks.
        super.merge(b);

        mergeCount++;

        SymbolBlock aBlock;

        for (int i = 0; i < b.blocks.size(); i++) {
            aBlock = b.blocks.get(i);
            blocks.add(aBlock);
        }

        this.updateStats();
    }

    private final void updateStats() {
        minWidth = -1;
        minHeight = -1;

        minGap = -1;
        maxGap = -1;

        SymbolBlock currBlock = null;
        SymbolBlock nextBlock;

        int gap;

        int i, cdx;
        boolean it_is_new;

        for (i = 0; i < blocks.size(); i++) {
            nextBlock = blocks.get(i);

            // 비교 대상이 있으면
            if (i > 0) {
                // 같은 줄에 있는 글자와 글자 사이의 간격을 검사한다.
                if (currBlock.right < nextBlock.left
                        && currBlock.bottom > nextBlock.top) {

                    gap = nextBlock.left - currBlock.right;

                    if (-1 == minGap || minGap > gap) {
                        minGap = gap;
                    }
                    if (-1 == maxGap || maxGap < gap) {
                        maxGap = gap;
                    }
                }
            }

            // 이 줄의 크기 통계를 반영한다.

            // update min width
            if (-1 == minWidth || minWidth > nextBlock.getWidth()) {
                minWidth = nextBlock.getWidth();
            }

            // update min height
            if (-1 == minHeight || minHeight > nextBlock.getHeight()) {
                minHeight = nextBlock.getHeight();
            }

            // 같은 블록 객체는 한 번만 저장한다.
            it_is_new = true;
            for (cdx = 0; cdx < uniqueBounds.size(); cdx++) {
                // Block and its subclasses here do not override equals, so this compares object
                // identity, and the same object merged twice is listed once.
                if (nextBlock.equals(uniqueBounds.get(cdx))) {
                    it_is_new = false;
                    break;
                }
            }

            if(it_is_new) {
                uniqueBounds.add(nextBlock);
            }

            currBlock = nextBlock;
        }
    }

}
