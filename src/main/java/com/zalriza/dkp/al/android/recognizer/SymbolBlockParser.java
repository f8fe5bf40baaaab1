package com.zalriza.dkp.al.android.recognizer;

import java.util.ArrayList;
import java.util.List;

public final class SymbolBlockParser {

    public SymbolBlockParser() {
    }

    /**
     * Groups a sequence of symbols into buffers of neighbouring symbols on the same line.
     */
    public final ArrayList<SymbolBlockBuffer> groupSymbols(List<SymbolBlock> sources) {
        final ArrayList<SymbolBlockBuffer> buffers = new ArrayList<SymbolBlockBuffer>();

        int symbols_count = sources.size();
        SymbolBlock aSymbol;
        SymbolBlockBuffer buff = null;

        long merging_gap_sum = 0;
        long merging_gap_mean = 0;
        long current_gap = 0;

        boolean new_buffer_required = false;

        if (symbols_count > 0) {
            aSymbol = sources.get(0);
            buff = new SymbolBlockBuffer(aSymbol);

            for (int i = 1; i < symbols_count; i++) {
                new_buffer_required = true;
                aSymbol = sources.get(i);

                // Top and bottom must each be within 2 pixels of the buffer edges, e.g. buffer
                // bottom 100 accepts 98 to 102.
                if (Math.abs(buff.getTop() - aSymbol.getTop()) < 3
                        && Math.abs(buff.getBottom() - aSymbol.getBottom()) < 3
                        ) {

                    // check line condition
                    if (Math.abs(buff.getHeight() - aSymbol.getHeight()) < 3
                            && buff.getLeft() < aSymbol.getLeft()
                            ) {

                        // 기호 간 간격이 덩치의 2배보다 크면 같은 조각으로 보지 않는다.
                        if (aSymbol.getLeft() - buff.getRight() < Math.min(aSymbol.getWidth(), buff.getWidth()) * 2) {
                            // 이 조건이면 간격이 멀지 않아 보인다.
                            current_gap = aSymbol.getLeft() - buff.getRight();

                            // first symbol process
                            if (1 == buff.getBlockCount()) {
                                merging_gap_sum = current_gap;
                                merging_gap_mean = current_gap;
                                new_buffer_required = false;
                            }
                            else {
                                // 현재 간격이 평균 간격과 너무 다르면 지금까지 묶은 조각들은 배출하자.
                                new_buffer_required = (aSymbol.getHeight() * 2) < Math.abs(merging_gap_mean - current_gap);
                                if (!new_buffer_required) {
                                    merging_gap_sum += current_gap;
                                    // The sum holds one gap fewer than the block count, so for
                                    // gaps 4 and 6 over three blocks the mean is 10/3 = 3.
                                    merging_gap_mean = merging_gap_sum / buff.getBlockCount();
                                }
                            }
                        }
                    }
                }

                // A symbol that fails any check closes the current buffer and starts the next one.
                if (new_buffer_required) {
                    // store current collector into result list
                    buffers.add(buff);
                    buff = new SymbolBlockBuffer(aSymbol);
                }
                else {
                    // append a symbol to current collector
                    buff.merge(aSymbol);
                }
            }

            // 마지막 조각이 안 들어갔을 가능성이 있으므로 무조건 추가
            buffers.add(buff);
        }

        return buffers;
    }

    /**
     * Extends each buffer with the buffers below it and keeps those holding at least 8 symbols.
     */
    public final ArrayList<SymbolBlockBuffer> filterBuffers(List<SymbolBlockBuffer> src) {
        int idx, ldx;

        ArrayList<SymbolBlockBuffer> long_buffs = new ArrayList<SymbolBlockBuffer>();
        ArrayList<SymbolBlockBuffer> big_buffs = new ArrayList<SymbolBlockBuffer>();

        SymbolBlockBuffer aBuffer;
        SymbolBlockBuffer lastBuffer;
        Boolean pass;

        for (idx = 0; idx < src.size(); idx++) {
            lastBuffer = src.get(idx);
            aBuffer = lastBuffer;

            // extendBuffer merges into the buffer held in src, so later passes see the grown
            // buffer.
            this.extendBuffer(idx + 1, src, aBuffer, 1);

            pass = true;

            // A buffer lying inside one already kept is dropped.
            for (ldx = 0; ldx < long_buffs.size(); ldx++) {
                lastBuffer = long_buffs.get(ldx);
                if (aBuffer.isInside(lastBuffer)) {
                    pass = false;
                    break;
                }
            }

            if (pass) { long_buffs.add(aBuffer); }
        }

        // second filter
        for (ldx = 0; ldx < long_buffs.size(); ldx++) {
            aBuffer = long_buffs.get(ldx);
            if (8 <= aBuffer.getBlockCount()) {
                big_buffs.add(aBuffer);
            }
        }

        return big_buffs;
    }

    /**
     * @param rear index to start searching from
     * @param src buffers to search
     * @param into buffer to extend
     * @param trial recursion depth, starting at 1
     */
    private final void extendBuffer(int rear, List<SymbolBlockBuffer> src, SymbolBlockBuffer into, int trial) {
        int hdx = 0;

        if (rear >= src.size()) { return; }

        SymbolBlockBuffer nextBuffer;
        SymbolBlockBuffer tempBuffer;
        int th = -1;

        nextBuffer = new SymbolBlockBuffer();

        for (hdx = rear; hdx < src.size(); hdx++) {
            tempBuffer = src.get(hdx);

            // must below the captured buffer
            if (tempBuffer.getTop() > into.getBottom()
                    && tempBuffer.getTop() < (into.getBottom() + into.getMinHeight() * 3)
                    // must inside the given width
                    && tempBuffer.getRight() < into.getRight() + into.getMinWidth() * 2
                    && tempBuffer.getLeft() < into.getLeft() + into.getMinWidth() * 2
                    ) {
                // 반복이 처음이 아니라면
                if (1 < trial) {
                    // 이전 버퍼와 좌측 위치가 근접해야 한다.
                    if(tempBuffer.getLeft() < into.getLeft() - tempBuffer.getHeight()) {
                        continue;
                    }
                }

                // 최소 높이 차이가 3픽셀을 넘으면 한 줄이 아니므로 배제.
                if (3 >= Math.abs(tempBuffer.getMinHeight() - into.getMinHeight())) {
                    if (nextBuffer.isEmpty()
                            // force pick up first found buffer.
                            || (nextBuffer.getRight() < into.getLeft()) && nextBuffer.getRight() < tempBuffer.getRight()
                            ) {
                        nextBuffer = tempBuffer;
                        th = hdx;
                    }
                }
            }
        }

        if (!nextBuffer.isEmpty() && -1 != th) {
            into.merge(nextBuffer);

            // The search continues only while the merged buffer reaches near into's right edge,
            // within twice its height.
            if (nextBuffer.getRight() > into.getRight() - nextBuffer.getHeight() * 2) {
                this.extendBuffer(th + 1, src, into, trial + 1);
            }
        }
    }

}
