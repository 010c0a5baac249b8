/*
 * Prints fixed label images on a USB label printer from an activity screen. onCreate binds the
 * views, registers the activity with SysApplicationeExit and runs portIni on one UsbAdmin. Each
 * print handler then opens USB, checks getUsbStatus, decodes one bitmap asset, previews it in the
 * ImageView, sends it with addModifyTopLeftAbsPrtBmpOG at 0,0 and closes USB again, with testBMP
 * and printUsb shared by all four. Back navigation, from the button or the action-bar home item,
 * starts MainActivity and finishes this one. Helpers render text or a float grid to bitmaps, and
 * an inner thread watches logcat for a test line.
 */
package com.example.ninzetfunactivityapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.cynorix.escsdk.UsbAdmin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LablePrintLayout extends AppCompatActivity{
    /********************************************
     *控件初始化
     *******************************************/

    public Button bt_do60; //标签打印按钮
    public Button bt_do40; //标签打印按钮
    public Button bt_do30; //标签打印按钮
    public Button bt_printgoback; //返回上级按钮
    public Button bt_closeapp1;  //app退出按钮
    public ImageView ivSrc2; //显示待打印图片用
    public TextView XINXI_textView; //显示打印状态信息用

    /**
     * Created once in onCreate and reused by every print handler, each of which opens it before
     * printing and closes it afterwards.
     */
    public UsbAdmin printUsb; //USB操作初始化

    private static final String TAG = "printUsb"; //打印输出标签
    public Bitmap testBMP;

    /********************************************
     *create一个实例
     *******************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lable_print_secondary);

        /***************Application为类加入退出功能********************/
        SysApplicationeExit.getInstance().addActivity(this);

        /******************控件对应资源ID****************************/
        bt_do60 = findViewById(R.id.bt_print); //标签打印按钮
        bt_do40 = findViewById(R.id.bt_print2); //标签打印按钮
        bt_do30 = findViewById(R.id.bt_print3); //标签打印按钮
        XINXI_textView=findViewById(R.id.XINXI_textView);  //显示打印状态信息用
        ivSrc2 = findViewById(R.id.iv_src); //显示待打印文件用
        bt_printgoback = findViewById(R.id.bt_pbackh1); //返回上级菜单响应按钮
        bt_closeapp1 = findViewById(R.id.bt_closeapp1);  //退出app响应按钮


        XINXI_textView.setEnabled(true);
        bt_do30.setEnabled(true);
        bt_do40.setEnabled(true);
        bt_do60.setEnabled(true);

        // portIni runs once here, before any handler calls openUsb, so the port set-up is not
        // repeated for each print.
        printUsb = new UsbAdmin(this);
        printUsb.portIni(); //USB初始化


        /******************打开返回上一级按钮******************/
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme supplies no action bar, so this layout
        // requires one; the up arrow shown here is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);

        /******************返回前页面********************/
        bt_printgoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent back = new Intent(LablePrintLayout.this,
                        MainActivity.class);
                startActivity(back);
                // Finishing after starting MainActivity removes this screen from the back stack,
                // so pressing back there does not return here.
                finish();
            }
        });

        /******************退出APP********************/
        bt_closeapp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the addActivity registration done in onCreate for this activity to be
                // covered by the exit.
                SysApplicationeExit.getInstance().exit();
            }
        });

        /**********log日志测试用********/
        Log.i("Pritn test", "this is a test");
    }

    /******************返回上级执行代码*****************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the id the action bar gives the up arrow enabled in onCreate;
            // it takes the same route as bt_printgoback, while other items fall through to the
            // default handling.
            case android.R.id.home:
                Intent back = new Intent(this, MainActivity.class);
                startActivity(back);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*************5537.bmp条码打印程序**************/
    public void download00(View view) throws RemoteException, IOException {
        //开启USB连接
        try {
            // A failure here is only printed; getUsbStatus below is what decides whether printing
            // goes ahead.
            printUsb.openUsb();
            Log.i(TAG, "打开成功！ ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //检测USB连接状态是否正确
        // Returns before the asset is loaded, so the preview and testBMP keep whatever the last
        // successful print left in them.
        if (!printUsb.getUsbStatus()) {
            Toast.makeText(this, "没有找到打印设备", Toast.LENGTH_SHORT).show();
            XINXI_textView.setText("打印机未开机或者未连接设备............");
            return;
        }
        //找到USB连接设备，log日志提示
        Log.i(TAG, "准备就绪可以打印");
        Toast.makeText(this, "准备就绪可以打印", Toast.LENGTH_SHORT).show();
        XINXI_textView.setText("准备就绪可以打印............");


        /************从ASSETS文件夹获取待打印图片资源,当前文件名为5537.BMP*****************/
        String path = "5537.bmp";
        // The asset is opened by name from the app's assets folder; an IOException from open or
        // read propagates out through the throws clause.
        InputStream is = getResources().getAssets().open(path);
        testBMP = BitmapFactory.decodeStream(is);
        // decodeStream consumed the stream, so reset rewinds it before the raw bytes are counted
        // and read; those bytes only feed the two log lines, where buf length and iReadLen can be
        // compared.
        is.reset();
        byte[] buf = new byte[is.available()];
        Log.i(TAG, "buf:" + buf.length);
        int iReadLen = is.read(buf);
        Log.i(TAG, "iReadLen:" + iReadLen);
        is.close();

        //显示指定类型图片文件
        ivSrc2.setImageBitmap(testBMP);
        Log.i(TAG, "获取bitmap后生成图像！ ");


        /**************标签打印代码*************/
        printUsb.addModifyTopLeftAbsPrtBmpOG(testBMP, 0, 0);

        /*************标签打印程序完成代码*************/
        Log.i(TAG, "不检测，标签打印完成并送出 ");

        //关闭USB连接
        printUsb.closeUsb();
    }

    /*************60x40条码打印程序**************/
    public void download01(View view) throws RemoteException, IOException {
        //开启USB连接
        try {
            // Same sequence as the 5537 handler, with 6040.bmp as the asset.
            printUsb.openUsb();
            Log.i(TAG, "打开成功！ ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //检测USB连接状态是否正确
        if (!printUsb.getUsbStatus()) {
            Toast.makeText(this, "没有找到打印设备", Toast.LENGTH_SHORT).show();
            XINXI_textView.setText("打印机未开机或者未连接设备............");
            return;
        }
        //找到USB连接设备，log日志提示
        Log.i(TAG, "准备就绪可以打印");
        Toast.makeText(this, "准备就绪可以打印", Toast.LENGTH_SHORT).show();
        XINXI_textView.setText("准备就绪可以打印............");


        /*********从ASSETS文件夹获取待打印图片资源,当前文件名为6040.BMP*********/
        String path = "6040.bmp";
        InputStream is = getResources().getAssets().open(path);
        testBMP = BitmapFactory.decodeStream(is);
        is.reset();
        byte[] buf = new byte[is.available()];
        Log.i(TAG, "buf:" + buf.length);
        int iReadLen = is.read(buf);
        Log.i(TAG, "iReadLen:" + iReadLen);
        is.close();

        //显示指定类型图片文件
        ivSrc2.setImageBitmap(testBMP);
        Log.i(TAG, "获取bitmap后生成图像！ ");


        /****************标签打印代码****************/
        printUsb.addModifyTopLeftAbsPrtBmpOG(testBMP, 0, 0);

        /***************标签打印程序完成代码**************/
        Log.i(TAG, "不检测，标签打印完成并送出 ");

        //关闭USB连接
        printUsb.closeUsb();
    }

    /*************40x30条码打印程序**************/
    public void download02(View view) throws RemoteException, IOException {
        //开启USB连接
        try {
            // Same open, check, load, preview and print sequence as the earlier handlers, but when
            // the printer is found this one updates only the status text, without a toast.
            printUsb.openUsb();
            Log.i(TAG, "打开成功！ ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //检测USB连接状态是否正确
        if (!printUsb.getUsbStatus()) {
            Toast.makeText(this, "没有找到打印设备", Toast.LENGTH_SHORT).show();
            XINXI_textView.setText("打印机未开机或者未连接设备............");
            return;
        }
        //找到USB连接设备，界面提示
        XINXI_textView.setText("准备就绪可以打印............");


        /**********从ASSETS文件夹获取待打印图片资源,当前文件名为4030.BMP*************/
        String path = "4030.bmp";
        InputStream is = getResources().getAssets().open(path);
        testBMP = BitmapFactory.decodeStream(is);
        is.reset();
        byte[] buf = new byte[is.available()];
        Log.i(TAG, "buf:" + buf.length);
        int iReadLen = is.read(buf);
        Log.i(TAG, "iReadLen:" + iReadLen);
        is.close();

        //显示指定类型图片文件
        ivSrc2.setImageBitmap(testBMP);
        Log.i(TAG, "获取bitmap后生成图像！ ");


        /**********标签打印代码***********/
        printUsb.addModifyTopLeftAbsPrtBmpOG(testBMP, 0, 0);

        /***********标签打印程序完成代码************/
        Log.i(TAG, "标签打印完成并送出 ");

        //关闭USB连接
        printUsb.closeUsb();
    }

    /*************30x30条码打印程序**************/
    public void download03(View view) throws RemoteException, IOException {
        //开启USB连接
        try {
            // Identical to the 4030 handler apart from the asset, 3030.bmp.
            printUsb.openUsb();
            Log.i(TAG, "打开成功！ ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //检测USB连接状态是否正确
        if (!printUsb.getUsbStatus()) {
            Toast.makeText(this, "没有找到打印设备", Toast.LENGTH_SHORT).show();
            XINXI_textView.setText("打印机未开机或者未连接设备............");
            return;
        }
        //找到USB连接设备，界面提示
        XINXI_textView.setText("准备就绪可以打印............");


        /**********从ASSETS文件夹获取待打印图片资源,当前文件名为3030.BMP*************/
        String path = "3030.bmp";
        InputStream is = getResources().getAssets().open(path);
        testBMP = BitmapFactory.decodeStream(is);
        is.reset();
        byte[] buf = new byte[is.available()];
        Log.i(TAG, "buf:" + buf.length);
        int iReadLen = is.read(buf);
        Log.i(TAG, "iReadLen:" + iReadLen);
        is.close();

        //显示指定类型图片文件
        ivSrc2.setImageBitmap(testBMP);
        Log.i(TAG, "获取bitmap后生成图像！ ");


        /**********标签打印代码***********/
        printUsb.addModifyTopLeftAbsPrtBmpOG(testBMP, 0, 0);

        /***********标签打印程序完成代码************/
        Log.i(TAG, "标签打印完成并送出 ");

        //关闭USB连接
        printUsb.closeUsb();
    }




    /**
     * Renders txt at text size 16 into a bitmap as wide as the measured text and 200 pixels
     * high. An empty string measures 0 wide, and createBitmap rejects a zero width.
     */
    public Bitmap setTXTtoBitmap(String txt) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(16);

        //高度什么的自己定义，这里随便写的
        Bitmap txtBitmap = Bitmap.createBitmap( (int) Math.ceil(textPaint.measureText(txt)), 200,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(txtBitmap);
        canvas.drawBitmap(txtBitmap, 10, 10, null);
        // The layout wraps at the bitmap width, centred, with line spacing multiplier 1.0 and no
        // extra spacing; a measured width of 47.3 gives a 48-pixel bitmap through ceil, and
        // anything laid out below the fixed 200-pixel height falls outside it.
        StaticLayout layout = new StaticLayout(txt, textPaint, txtBitmap.getWidth(),
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        // Draws from the canvas origin, so the laid-out text starts at the top edge of txtBitmap.
        layout.draw(canvas);

        return txtBitmap;
    }

    /**
     * Maps a rows-by-columns grid to an opaque black-and-white bitmap, values strictly above
     * threshold becoming white and all others black. Width comes from data[0].length, so every row
     * needs at least that many entries, and an empty outer array fails at data[0].
     */
    public static Bitmap ConvertToBinaryBitmap(float[][] data, float threshold) {
        int columns = data[0].length;
        int rows = data.length;
        Bitmap bmp = Bitmap.createBitmap(columns, rows, Bitmap.Config.ARGB_8888);
        int[] pix = new int[columns * rows];
        for (int y = 0; y < rows; ++y) {
            for (int x = 0; x < columns; ++x) {
                // Row-major index into pix; with 3 columns, y=1 and x=2 give pos 5.
                int pos = y * columns + x;
                // Strict comparison: with threshold 0.5, a value of 0.5 gives black and 0.51 gives
                // white.
                if (data[y][x] > threshold) {
                    // pix starts all zero, so each channel ORed with 0xff is 255 and the pixel
                    // becomes opaque white 0xffffffff.
                    int r = (pix[pos] >> 16 & 0xff) | 0xff;
                    int g = (pix[pos] >> 8 & 0xff) | 0xff;
                    int b = (pix[pos] & 0xff) | 0xff;
                    pix[pos] = 0xff000000 | r << 16 | g << 8 | b;
                } else {
                    pix[pos] = 0xff << 24 | 0x00 << 16 | 0x00 << 8 | 0x00;
                }
            }
        }
        // Stride equals columns, matching the row-major layout of pix, so the whole array fills
        // the bitmap in one call.
        bmp.setPixels(pix, 0, columns, 0, 0, columns, rows);
        return bmp;
    }


    /**
     * Reads filtered logcat output until a line contains the test message, then parks the thread
     * in its own Looper.
     */
    class MyThread extends Thread {
        public void run() {
            try {
                Process mLogcatProc = null;
                BufferedReader reader = null;
                // The filter spec lets through only Info-or-higher entries tagged Mytest and
                // silences every other tag.
                mLogcatProc = Runtime.getRuntime().exec(new String[] { "logcat",
                        "Mytest:I *:S" });
                reader = new BufferedReader(new InputStreamReader(mLogcatProc
                        .getInputStream()));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // indexOf > 0 requires the text to start after the first character; logcat
                    // prefixes each line with its level and tag, so a real match sits past
                    // position 0.
                    if (line.indexOf("this is a test") > 0) {
                        Looper.prepare();
                        // loop does not return until the looper is quit, so after the first match
                        // the thread stops reading the log; prepare on the line above gives this
                        // thread the Looper that loop runs.
                        Looper.loop();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
