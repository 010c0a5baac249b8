/*
 * Loads the bundled "newdat.bin" asset as ISO-8859-1 characters into a caller's buffer, and
 * separately turns a char array into UTF-8 bytes; both helpers are static and share no state.
 */
package com.cynorix.escsdk;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public class FileDataManager {
    // Reads up to 71680 chars of the "newdat.bin" asset into buf; returns the count read, or 0 on I/O error.
    public static int readUpgradeAsset(Context context, char[] buf) {
        AssetManager assetManager = context.getResources().getAssets();
        try {
            InputStream is = assetManager.open("newdat.bin");
            InputStreamReader isr = new InputStreamReader(is, "ISO-8859-1");
            BufferedReader br = new BufferedReader(isr);
            // One read call may return fewer chars than the file holds, or -1 at end of stream;
            // buf must hold at least 71680 chars, or read throws IndexOutOfBoundsException.
            int count = br.read(buf, 0, 71680);
            br.close();
            isr.close();
            is.close();
            return count;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static byte[] getBytes(char[] c) {
        Charset cs = Charset.forName ("UTF-8");
        CharBuffer cb = CharBuffer.allocate (c.length);
        cb.put (c);
        ((Buffer) cb).flip ();
        // After flip, the limit equals c.length and the position is 0, so encode reads every
        // copied char.
        ByteBuffer bb = cs.encode (cb);

        // The encoder's backing array can be longer than its output, so it is cut to limit(); for
        // example, the single char 'é' yields 2 bytes.
        return Arrays.copyOf(bb.array(), bb.limit());

    }
}
