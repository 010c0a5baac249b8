/*
 * Drawing helpers for label images, built with android.graphics and ZXing. makePrintImage returns
 * a white canvas with a separator line and an outer frame, sized from text metrics.
 * makeBarcodeBitmap turns a string into a black-and-white CODE_128 bitmap, and printMultiLinesText
 * draws text over one to three lines on a caller's canvas. saveTicket writes a bitmap to external
 * storage as a PNG. The methods share no state besides the log tag, so they can be called in any
 * order.
 */
package com.example.ninzetfunactivityapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

public class LableMakeBitmap {
    private static final String TAG = "Scanner";

    /**
     * Print Image edition
     *
     * @return Bitmap
     */
    public Bitmap makePrintImage() {
        Log.v(TAG, "makePrintImage()");
        Bitmap bitmap = null;
        Paint pCommon = new Paint();    //畫筆
        pCommon.setColor(Color.BLACK);
        pCommon.setAntiAlias(true); //抗鋸齒，圖型邊緣平滑

        Paint pWeight = new Paint();
        pWeight.setColor(Color.BLACK);
        pWeight.setTextSize(14);
        pWeight.setTypeface(Typeface.DEFAULT_BOLD);//字型:粗體
        pWeight.setAntiAlias(true); //抗鋸齒，圖型邊緣平滑

        int shipToAddressLines = 0;
        int returnAddressLines = 0;
        final int IMG_WIDTH = 380;

        pCommon.setTextSize(14);
        int maxLinesPerRow = 10;
        // Height is ten text lines at the size-14 line height, each with a 10-pixel gap, plus 300
        // fixed pixels; both line counts are 0 and add nothing. Example: a line height of 16 gives
        // (16 + 10) * 10 + 300 = 560.
        int IMG_HEIGHT = (int) (((pCommon.descent() - pCommon.ascent()) + 10)
                * maxLinesPerRow) + (240 - 20) + 80 + shipToAddressLines + returnAddressLines;
        bitmap = Bitmap.createBitmap(IMG_WIDTH, IMG_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);     //畫布(要能畫在bitmap)
        canvas.drawColor(Color.WHITE);

        // printY is advanced section by section using each section's text size and gaps, but no
        // text is drawn; only the separator line below is placed at the final value.
        int printY = 2; //從第二行開始印

        //----------6.admin-----------------
        pCommon.setTextSize(15);
        printY = (int) (printY+5+(pCommon.descent() - pCommon.ascent()));

        // ----------1.貨號-----------------
        pCommon.setTextSize(20);
        pCommon.setTypeface(Typeface.DEFAULT_BOLD);//字型:粗體
        printY += (10 *3)+15;

        // ----------4.FBA-----------------
        pCommon.setTextSize(17);
        pCommon.setTypeface(Typeface.DEFAULT);  //字型:正常
        printY = (int) (printY+10+(pCommon.descent() - pCommon.ascent()));
        printY += 40;

        // ----------5.Ref=?-----------------
        pCommon.setTextSize(18);
        printY = (int) (printY+10+(pCommon.descent() - pCommon.ascent()));
        printY += 10;

        //畫線
        printY += 10;
        pCommon.setStyle(Paint.Style.STROKE);
        pCommon.setStrokeWidth(1);
        canvas.drawLine(10, printY, IMG_WIDTH - 10, printY, pCommon);

        // 初始化設定
        pCommon.setTextSize(14);
        pCommon.setTypeface(Typeface.DEFAULT);
        pCommon.setStyle(Paint.Style.FILL);
        pCommon.setStrokeWidth(1);

        // Stroke style is set again for the frame, overriding the FILL reset above; the frame's
        // bottom edge sits 55 pixels above the image bottom.
        pCommon.setStyle(Paint.Style.STROKE);
        //畫外框
        //上
        canvas.drawLine(2, 2, IMG_WIDTH - 2, 2, pCommon);
        //右
        canvas.drawLine(IMG_WIDTH - 2, 2, IMG_WIDTH - 2, IMG_HEIGHT
                - 2 - 53, pCommon);
        //下
        canvas.drawLine(IMG_WIDTH - 2, IMG_HEIGHT - 2 - 53, 2, IMG_HEIGHT
                - 2 - 53, pCommon);
        //左
        canvas.drawLine(2, IMG_HEIGHT - 2 - 53, 2, 2, pCommon);

        return bitmap;
    }


    /**
     * @param contents
     *            String to be encode.
     * @param desiredWidth
     *            Bitmap width.
     * @param desiredHeight
     *            Bitmap height.
     * @return Bitmap.
     * @throws Exception
     */
    public Bitmap makeBarcodeBitmap(String contents, int desiredWidth,
                                    int desiredHeight) throws Exception {
        Log.v(TAG, "makeBarcodeBitmap()");
        // Encodes the contents as UTF-8 through the CHARACTER_SET hint.
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>(2);
        String encoding = "UTF-8";
        hints.put(EncodeHintType.CHARACTER_SET, encoding);
        //使用CODE_128編碼來做BarcodeImage
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = writer.encode(contents, BarcodeFormat.CODE_128,
                desiredWidth, desiredHeight, hints);

        // Creates a Bitmap.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            // Pixels are row-major: pixel (x, y) sits at y * width + x, so with width 200 the
            // point (5, 1) lands at index 205.
            int offset = y * width;

            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK
                        : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    public HashMap<EncodeHintType, String> getHints(
            HashMap<EncodeHintType, String> hints) {

        // Returns the given map unchanged; nothing is added to it.
        return hints;

    }

    public int getTextWidth(Paint pCommon, String text) {
        Log.v(TAG, "getTextWidth()");
        int iRet = 0;
        if (pCommon != null && text != null) {
            // Rounds the measured width up, so 52.3 pixels gives 53; a null paint or null text
            // gives 0.
            iRet = (int) Math.ceil(pCommon.measureText(text));
        }

        return iRet;
    }

    public int printMultiLinesText(Canvas canvas, Paint pCommon, String text,
                                   int y, int maxWidth, int iLeftStart) {
        Log.v(TAG, "printMultiLinesText()");
        final int LINES_INTERVAL = 10;  //間隔
        final int TEXT_LINES = 2;

        int multiLines = getTextWidth(pCommon, text);

        Log.v(TAG, "textWidth:" + multiLines + ",maxLenPerLine:" + maxWidth);
        // 如果需要換行多行印出(2-N行)
        if (multiLines > maxWidth) {
            // Reuses multiLines for the line count. Example: text 500 pixels wide with maxWidth
            // 300 gives ceil(1.67) = 2 lines.
            multiLines = (int) Math.ceil((float) multiLines / maxWidth);
            Log.v(TAG, "how many line can be divide? " + multiLines);

            //二行
            if (multiLines == TEXT_LINES) {
                // Trims two characters at a time from the end until the prefix fits. The prefix
                // goes on the first line and the trimmed tail on the second, one line height plus
                // 10 pixels lower.
                int step = 2;   //該迴圈一次減2個字元
                while (true) {
                    int textWidth = getTextWidth(pCommon, text.substring(0,
                            text.length() - step));//String:text(被切出來的字),index(去頭,被切被切點),index(去尾,被切頭影響的值)

                    if (textWidth <= maxWidth) {

                        canvas.drawText(text.substring(0, text.length() - step),
                                iLeftStart, y, pCommon);
                        y = (int) (y+LINES_INTERVAL + (pCommon.descent() - pCommon.ascent()));
                        canvas.drawText(text.substring(text.length() - step),
                                iLeftStart, y, pCommon);
                        break;
                    }
                    step = step + 2;
                }
                // 三行
            } else if (multiLines > TEXT_LINES) {
                int step = 2;
                while (true) {
                    int textWidth = getTextWidth(pCommon, text.substring(0,
                            text.length() - step));
                    if (textWidth <= maxWidth) {
                        canvas.drawText(text.substring(0, text.length() - step),
                                iLeftStart, y, pCommon);
                        y = (int) (y+LINES_INTERVAL + (pCommon.descent() - pCommon.ascent()));
                        // With prefix length a = length - step, the second line is characters a to
                        // 2a and the third line is everything after 2a.
                        canvas.drawText(
                                text.substring(text.length() - step, (text.length() - step) * 2),
                                iLeftStart, y, pCommon);
                        y = (int) (y+LINES_INTERVAL + (pCommon.descent() - pCommon.ascent()));
                        canvas.drawText(text.substring((text.length() - step) * 2),
                                iLeftStart, y, pCommon);
                        break;
                    }
                    step = step + 2;
                }
                // 單一行(不可能)
            } else if (multiLines == 1) {
                Log.v(TAG, "Single line forward address cannot be run here.");
                canvas.drawText(text, iLeftStart, y, pCommon);

            } else {
                Log.v(TAG, "Invalid lines:" + multiLines);
            }

        }else {//剛好夠放 單一行
            canvas.drawText(text, iLeftStart, y, pCommon);
        }

        // Returns the baseline of the last line drawn, unchanged when the text fit on one line, so
        // callers can place the next text below.
        return y;
    }

    /**
     * Save Print Image to sdcard.
     */
    public void saveTicket(Bitmap printImage) {

        Log.v(TAG, "saveTicket()");
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.US);
            // The name is the external storage path, then cns_ticket, then a yyyyMMddHHmmss
            // timestamp formatted with Locale.US, then .png.
            String strFileName = String.format("%s%s%s%s", Environment
                            .getExternalStorageDirectory().getAbsolutePath(),
                    "/cns_ticket", sdf.format(new Date()), ".png");
            // try-with-resources closes the stream; PNG is lossless, so the quality of 100 does
            // not change the output.
            try (FileOutputStream out = new FileOutputStream(new File(strFileName))) {
                printImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
            Log.v(TAG, "save to SD card!");
        } catch (Exception e) {
            // Failures are only printed; the caller is not told whether the file was written.
            e.printStackTrace();
        }
    }

    public Bitmap setTXTtoBitmap(){
        //設置文字
        String text = "abcdef";
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(15);
        // Width is the rounded-up measured width of the text and height is fixed at 200; the new
        // bitmap starts fully transparent.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(textPaint.measureText(text)),
                200,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap); //定義要畫在的bitmap
        canvas.drawBitmap(bitmap,0,0,null);
        // The layout wraps at the bitmap width, centers each line, and uses a spacing multiplier
        // of 1.0 with no extra spacing; it draws in the paint's default black.
        StaticLayout layout = new StaticLayout(text,
                textPaint,
                bitmap.getWidth(),
                Layout.Alignment.ALIGN_CENTER,
                1.0F,0.0F,false);
        layout.draw(canvas);
        return bitmap;
    }
}
