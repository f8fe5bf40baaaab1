package com.zalriza.dkp.al.android.common;

import android.annotation.TargetApi;
import android.media.MediaDataSource;

/**
 * Lets MediaPlayer read a decrypted media file straight from memory (API 23+), so it is never
 * written to storage.
 */
@TargetApi(23)
public class MemoryMediaDataSource extends MediaDataSource {

    private byte[] data;

    public MemoryMediaDataSource(byte[] data) {
        this.data = data;
    }

    @Override
    public synchronized int readAt(long position, byte[] buffer, int offset, int size) {
        if (position >= data.length) return -1;
        int count = (int) Math.min(size, data.length - position);
        System.arraycopy(data, (int) position, buffer, offset, count);
        return count;
    }

    @Override
    public synchronized long getSize() {
        return data.length;
    }

    @Override
    public synchronized void close() {
    }
}
