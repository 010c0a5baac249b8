/*
 * Reads a whole input stream into memory when constructed, then serves those bytes from a
 * ByteArrayInputStream while counting how many have been consumed. Each read and skip adds to
 * count. mark saves the count next to the array stream's own mark, and reset restores both, so
 * getCount keeps matching the position in the buffered data. available() comes straight from the
 * array stream, so it is the number of bytes left.
 */
package com.example.ninzetfunactivityapp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds a whole stream and counts the position in it. reset() goes back to the mark (the start when
 * none is set); available() gives what remains, getTotalSize() the whole length.
 */
public class CountingInputStream extends FilterInputStream {
    private final int totalSize;
    private int count = 0;
    private int markCount = 0;

    public CountingInputStream(InputStream in) throws IOException {
        // The source is drained and closed before super runs, because this(...) must be the first
        // statement; the private constructor then takes totalSize from the array length.
        this(readAll(in));
    }

    private CountingInputStream(byte[] data) {
        super(new ByteArrayInputStream(data));
        totalSize = data.length;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        try {
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            // The source is closed even when a read throws.
            in.close();
        }
        return out.toByteArray();
    }

    public int getCount() {
        return count;
    }

    public int getTotalSize() {
        return totalSize;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // At the end of the data read() returns -1, which must not count as a byte.
        if (b != -1) {
            count++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        // n is -1 at the end of the data and 0 when len is 0; neither changes count.
        if (n > 0) {
            count += n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        // ByteArrayInputStream skips no more than the bytes left, so the int cast cannot overflow
        // for data that fits in an array.
        count += (int) skipped;
        return skipped;
    }

    @Override
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
        // Saving count with the mark lets reset restore position and count together;
        // ByteArrayInputStream ignores readlimit.
        markCount = count;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        // With no mark set, the array stream resets to offset 0 and markCount is still 0, so count
        // goes back to 0 as well.
        count = markCount;
    }
}
