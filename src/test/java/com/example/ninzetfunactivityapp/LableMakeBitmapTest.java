/*
 * Checks the helpers that build label images. Barcode pixels are compared with a CODE_128 matrix
 * from ZXing, multi-line text is measured by the y position it returns, and the printable image is
 * saved as a PNG under external storage. The last test covers the print page's static
 * binary-bitmap converter and its text-to-bitmap method.
 */
package com.example.ninzetfunactivityapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.text.TextPaint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LableMakeBitmapTest {
    private final LableMakeBitmap maker = new LableMakeBitmap();

    /**
     * Turns one pixel row into a string of '1' for exactly black and '0' for anything else, so
     * rows can be compared as text.
     */
    private static String bars(Bitmap bitmap, int y) {
        StringBuilder row = new StringBuilder();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            row.append(bitmap.getPixel(x, y) == Color.BLACK ? '1' : '0');
        }
        return row.toString();
    }

    @Test
    public void barcodeBarsFollowTheInput() throws Exception {
        Bitmap barcode = maker.makeBarcodeBitmap("LABEL-6040", 300, 60);
        // Reference encoding with the same content and size; the helper's bitmap must match it
        // pixel for pixel.
        BitMatrix code128 = new MultiFormatWriter().encode("LABEL-6040", BarcodeFormat.CODE_128, 300, 60);
        assertEquals(code128.getWidth(), barcode.getWidth());
        assertEquals(code128.getHeight(), barcode.getHeight());
        // Top, middle and last rows of the 60-pixel-high image.
        for (int y : new int[]{0, 30, 59}) {
            for (int x = 0; x < code128.getWidth(); x++) {
                assertEquals(code128.get(x, y) ? Color.BLACK : Color.WHITE, barcode.getPixel(x, y));
            }
        }
        // A different label changes the middle row, so the bars depend on the text.
        assertNotEquals(bars(barcode, 30), bars(maker.makeBarcodeBitmap("LABEL-4030", 300, 60), 30));
    }

    @Test
    public void multiLineTextMovesDownOneLinePerExtraLine() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        Paint paint = new Paint();
        paint.setTextSize(20);
        String line = "0123456789012345678901234567890123456789";
        // One pixel wider than the 40-character string, so that string fits on exactly one line.
        int maxWidth = maker.getTextWidth(paint, line) + 1;
        // Expected advance per wrapped line: 10 pixels of spacing plus the font height, truncated
        // to int.
        int lineStep = (int) (10 + (paint.descent() - paint.ascent()));

        // The returned y is that of the last line drawn. 40 characters fit, so y stays 30; 48 wrap
        // once; 90 need three lines, so y moves two steps.
        assertEquals(30, maker.printMultiLinesText(canvas, paint, line, 30, maxWidth, 0));
        assertEquals(30 + lineStep, maker.printMultiLinesText(canvas, paint, line + "01234567", 30, maxWidth, 0));
        assertEquals(30 + 2 * lineStep, maker.printMultiLinesText(canvas, paint, line + line + "0123456789", 30, maxWidth, 0));
    }

    @Test
    public void printImageIsSavedAsPng() {
        Bitmap image = maker.makePrintImage();
        assertEquals(380, image.getWidth());
        maker.saveTicket(image);
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("cns_ticket") && name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals(200, maker.setTXTtoBitmap().getHeight());
    }

    @Test
    public void printPageHelpersMakeTextAndBinaryBitmaps() {
        // With threshold 0.5, row 1 reads 0.9 white, 0.1 black and 0.6 white, giving 010. The 0.5
        // in row 0 is not above the threshold, so it is black.
        Bitmap binary = LablePrintLayout.ConvertToBinaryBitmap(new float[][]{{0.7f, 0.5f, 0.2f}, {0.9f, 0.1f, 0.6f}}, 0.5f);
        assertEquals(3, binary.getWidth());
        assertEquals(2, binary.getHeight());
        assertEquals("011", bars(binary, 0));        // 1 is black: only values above the threshold are white
        assertEquals("010", bars(binary, 1));

        TextPaint paint = new TextPaint();
        paint.setTextSize(16);
        Bitmap text = new LablePrintLayout().setTXTtoBitmap("LABEL 40x30");
        // Width is the measured text width at size 16, rounded up; height is 200, the same as the
        // maker's own setTXTtoBitmap.
        assertEquals((int) Math.ceil(paint.measureText("LABEL 40x30")), text.getWidth());
        assertEquals(200, text.getHeight());
    }
}
