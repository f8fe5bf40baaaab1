/*
 * Stand-in for Beyka's Android-TiffBitmapFactory (org.beyka.tiffbitmapfactory; native, not served
 * by Maven Central). A small baseline TIFF reader: it counts the directories (pages) and reads each
 * one's size, and decodes uncompressed pages with 8-bit grey, RGB or RGBA samples or 1-bit
 * black-and-white; any other page decodes to null. Only the members this app calls.
 */
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

public class TiffBitmapFactory {

    public static class Options {
        /** read the sizes and the page count only */
        public boolean inJustDecodeBounds;
        /** zero-based page to decode */
        public int inDirectoryNumber;
        /** 1 = full size, n = every n-th pixel */
        public int inSampleSize = 1;
        /** number of pages in the file */
        public int outDirectoryCount;
        /** width of the page */
        public int k;
        /** height of the page */
        public int i;
        /** bytes of the decoded page (width * height * 4) */
        public int j;
    }

    public static Bitmap decodeFile(File file, Options options) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            FileChannel channel = raf.getChannel();
            ByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            byte b0 = buf.get(0), b1 = buf.get(1);
            if (b0 == 'I' && b1 == 'I') buf.order(ByteOrder.LITTLE_ENDIAN);
            else if (b0 == 'M' && b1 == 'M') buf.order(ByteOrder.BIG_ENDIAN);
            else throw new IOException("not a TIFF file");
            if ((buf.getShort(2) & 0xFFFF) != 42) throw new IOException("not a TIFF file");

            int count = 0;
            Map<Integer, long[]> wanted = null;
            long ifd = buf.getInt(4) & 0xFFFFFFFFL;
            while (ifd != 0 && ifd + 2 <= buf.limit()) {
                if (count == options.inDirectoryNumber) wanted = readIfd(buf, (int) ifd);
                int entries = buf.getShort((int) ifd) & 0xFFFF;
                ifd = buf.getInt((int) ifd + 2 + entries * 12) & 0xFFFFFFFFL;
                count++;
            }
            options.outDirectoryCount = count;
            if (wanted == null) return null;
            int width = (int) first(wanted, 256, 0);
            int height = (int) first(wanted, 257, 0);
            options.k = width;
            options.i = height;
            options.j = width * height * 4;
            if (options.inJustDecodeBounds) return null;

            if (first(wanted, 259, 1) != 1) return null;
            int bits = (int) first(wanted, 258, 1);
            int spp = (int) first(wanted, 277, 1);
            int photometric = (int) first(wanted, 262, 1);
            long[] offsets = wanted.get(273);
            long rowsPerStrip = first(wanted, 278, height);
            if (offsets == null || width <= 0 || height <= 0) return null;
            if (!(bits == 8 && (spp == 1 || spp == 3 || spp == 4)) && !(bits == 1 && spp == 1)) return null;

            int sample = Math.max(1, options.inSampleSize);
            int outW = (width + sample - 1) / sample;
            int outH = (height + sample - 1) / sample;
            int[] pixels = new int[outW * outH];
            int rowBytes = bits == 1 ? (width + 7) / 8 : width * spp;
            for (int y = 0; y < height; y += sample) {
                int strip = (int) (y / rowsPerStrip);
                if (strip >= offsets.length) break;
                int rowStart = (int) (offsets[strip] + (y % rowsPerStrip) * rowBytes);
                for (int x = 0; x < width; x += sample) {
                    int color;
                    if (bits == 1) {
                        int bit = (buf.get(rowStart + x / 8) >> (7 - x % 8)) & 1;
                        boolean black = photometric == 0 ? bit == 1 : bit == 0;
                        color = black ? Color.BLACK : Color.WHITE;
                    } else if (spp == 1) {
                        int v = buf.get(rowStart + x) & 0xFF;
                        if (photometric == 0) v = 255 - v;
                        color = Color.rgb(v, v, v);
                    } else {
                        int p = rowStart + x * spp;
                        int a = spp == 4 ? buf.get(p + 3) & 0xFF : 255;
                        color = Color.argb(a, buf.get(p) & 0xFF, buf.get(p + 1) & 0xFF, buf.get(p + 2) & 0xFF);
                    }
                    pixels[(y / sample) * outW + x / sample] = color;
                }
            }
            return Bitmap.createBitmap(pixels, outW, outH, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (raf != null) raf.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static long first(Map<Integer, long[]> tags, int tag, long fallback) {
        long[] v = tags.get(tag);
        return v == null || v.length == 0 ? fallback : v[0];
    }

    private static Map<Integer, long[]> readIfd(ByteBuffer buf, int at) {
        Map<Integer, long[]> tags = new HashMap<Integer, long[]>();
        int entries = buf.getShort(at) & 0xFFFF;
        for (int n = 0; n < entries; n++) {
            int e = at + 2 + n * 12;
            int tag = buf.getShort(e) & 0xFFFF;
            int type = buf.getShort(e + 2) & 0xFFFF;
            int count = buf.getInt(e + 4);
            int size = type == 3 ? 2 : type == 4 ? 4 : 1;
            if (count <= 0 || (type != 1 && type != 3 && type != 4)) continue;
            int data = count * size <= 4 ? e + 8 : buf.getInt(e + 8);
            long[] values = new long[count];
            for (int v = 0; v < count; v++) {
                int p = data + v * size;
                values[v] = size == 2 ? buf.getShort(p) & 0xFFFF : size == 4 ? buf.getInt(p) & 0xFFFFFFFFL : buf.get(p) & 0xFF;
            }
            tags.put(tag, values);
        }
        return tags;
    }
}
