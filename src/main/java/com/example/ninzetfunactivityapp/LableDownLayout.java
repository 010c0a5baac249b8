/*
 * The one-tap firmware update page. autoUpdate opens the printer through UsbUpdate and writes the
 * app's bundled upgrade data to the cache folder. It checks that data with UpgradeFile and starts
 * an UpdateARM thread only when the check message begins with the pass text and the USB link is
 * up. The handler runs on the main looper and appends each message's obj to the log view.
 * showProcess polls the upgrade progress every 200 ms while that thread is alive. AddLog goes
 * through runOnUiThread, so a caller on another thread has its text appended on the UI thread.
 */
package com.example.ninzetfunactivityapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cynorix.escsdk.FileDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Automatic firmware update: one tap connects the printer, checks the upgrade file the app ships
 * (asset newdat.bin) and runs UpdateARM with it.
 */
public class LableDownLayout extends AppCompatActivity {

    /**
     * This is public, and onDestroy unregisters its mUsbReceiver from this activity.
     */
    public UsbUpdate mUsbUpdate;
    private TextView txt_log;
    private ProgressBar pg_upgrade;
    private UpgradeFile upgradeFile;
    private UpdateARM updateARM;

    //UsbUpdate 的连接结果：0x61 没有打印机接口或型号不对，0x62 打开失败，0x63 打开成功
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            AddLogLine(String.valueOf(msg.obj));
        }
    };

    //升级进行中时刷新进度条
    private final Runnable showProcess = new Runnable() {
        @Override
        public void run() {
            // Progress is read before the thread is checked, so one last value is shown after the
            // thread ends, and then polling stops.
            pg_upgrade.setProgress(upgradeFile.GetProcess());
            if (updateARM.isAlive()) {
                handler.postDelayed(this, 200);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lable_download_secondary);

        // Registering here lets the close button's exit() finish this page along with the others.
        SysApplicationeExit.getInstance().addActivity(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txt_log = findViewById(R.id.txt_log);
        pg_upgrade = findViewById(R.id.pg_upgrade);
        mUsbUpdate = new UsbUpdate(this);

        //一键升级
        Button bt_autoupdate = findViewById(R.id.bt_autoupdate);
        bt_autoupdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                autoUpdate();
            }
        });

        //回升级菜单
        Button bt_goback = findViewById(R.id.bt_dbackh4);
        bt_goback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gotoBack();
            }
        });

        //程式結束
        Button bt_closeapp = findViewById(R.id.bt_closeapp4);
        bt_closeapp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SysApplicationeExit.getInstance().exit();
            }
        });
    }

    private void autoUpdate() {
        // A tap while an update is still running is ignored; once the thread has ended, a tap
        // starts the whole sequence again.
        if (updateARM != null && updateARM.isAlive()) {
            return;
        }
        AddLogLine("连接打印机...");
        mUsbUpdate.Openusb();
        // The String overload of GetUsbStatus only feeds the log; the boolean overload below
        // decides whether the upgrade starts.
        AddLogLine(mUsbUpdate.GetUsbStatus(true));

        AddLogLine("检查升级文件...");
        try {
            upgradeFile = new UpgradeFile(this, copyUpgradeFile().getAbsolutePath());
        } catch (IOException e) {
            // A failed copy stops here, with the exception message in the log.
            AddLogLine("读取升级文件失败：" + e.getMessage());
            return;
        }
        String check = upgradeFile.CheckFile();
        AddLogLine(check);
        // If either the check or the connection fails, the log messages are the only result.
        if (check.startsWith("升级文件检查通过") && mUsbUpdate.GetUsbStatus()) {
            updateARM = new UpdateARM(this, upgradeFile);
            updateARM.start();
            handler.post(showProcess);
        }
    }

    //把应用自带的升级文件写到缓存目录，UpgradeFile 按路径读取
    private File copyUpgradeFile() throws IOException {
        char[] buf = new char[71680];
        // A negative count from readUpgradeAsset is clamped to 0, which gives an empty file.
        int len = Math.max(FileDataManager.readUpgradeAsset(this, buf), 0);
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            // The cast keeps the low 8 bits of each char, so a char from 0 to 255 becomes the byte
            // with the same bits (for example 0xC8 becomes the Java byte -56).
            data[i] = (byte) buf[i];
        }
        // Each tap overwrites the same cache file.
        File file = new File(getCacheDir(), "newdat.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    public void AddLog(final String str) {
        runOnUiThread(new Runnable() {
            public void run() {
                txt_log.append(str);
            }
        });
    }

    public void AddLogLine(String str) {
        AddLog(str + "\n");
    }

    private void gotoBack() {
        startActivity(new Intent(this, ChangPageForUpdate.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // The receiver must already be registered with this context, because unregisterReceiver
        // throws for a receiver it does not know.
        unregisterReceiver(mUsbUpdate.mUsbReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow does the same as the back button: it opens the update menu and finishes
        // this page.
        if (item.getItemId() == android.R.id.home) {
            gotoBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
