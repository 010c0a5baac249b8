/*
 * The manual firmware update page. onActivityResult copies the picked document into the cache
 * folder, checks it with ManUpgradeFile and stores the result in fileChecked. upgrade starts only
 * when that flag is set and ManUsbUpdate reports a connection. It then reads the copy fully into
 * memory through CountingInputStream, wraps it in an UpgradeFile and runs ManUpdateARM on its own
 * thread. The handler runs on the main looper and appends each message's obj to the log. AddLog
 * posts its append through runOnUiThread.
 */
package com.example.ninzetfunactivityapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Manual firmware update: pick an upgrade file, check it, connect the printer, then upgrade.
 */
public class LableDownManLayout extends AppCompatActivity {
    /**
     * onActivityResult uses this code to recognise the file-picker result.
     */
    private static final int SELECT_FILE = 1;

    public ManUsbUpdate mUsbUpdate;
    private TextView txt_selectStatus, txt_connectflag, txt_log;
    private File selectedFile;
    /**
     * This stays false until a picked file passes the check, and it is cleared at the start of
     * every new pick.
     */
    private boolean fileChecked = false;
    /**
     * The thread is kept so that a second start can be refused while it is still alive.
     */
    private ManUpdateARM manUpdateARM;

    //ManUsbUpdate 的连接结果：97 没有打印机接口或型号不对，98 打开失败，99 打开成功
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            AddLogLine(String.valueOf(msg.obj));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lable_download_third);

        SysApplicationeExit.getInstance().addActivity(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txt_selectStatus = findViewById(R.id.txt_selectStatus);
        txt_connectflag = findViewById(R.id.txt_connectflag);
        txt_log = findViewById(R.id.txt_log);
        mUsbUpdate = new ManUsbUpdate(this);

        //选择升级文件
        Button bt_selectFile = findViewById(R.id.bt_selectFile);
        bt_selectFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, SELECT_FILE);
            }
        });

        //连接打印机
        Button bt_connect = findViewById(R.id.bt_connect);
        bt_connect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mUsbUpdate.Openusb();
                // The connection text goes to txt_connectflag, not to the log.
                txt_connectflag.setText(mUsbUpdate.GetUsbStatus(true));
            }
        });

        //开始升级
        Button bt_upgrade = findViewById(R.id.bt_upgrade);
        bt_upgrade.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                upgrade();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code returns before the reset below, so the earlier
        // file and its check result stay as they were.
        if (requestCode != SELECT_FILE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // The flag is cleared before copying, so a failed copy or check below leaves the upgrade
        // blocked.
        fileChecked = false;
        // The copy is named after the uri's last path segment, so two picks with the same segment
        // overwrite the same cache file.
        selectedFile = new File(getCacheDir(), uri.getLastPathSegment());
        // try-with-resources closes both streams whether the copy succeeds or fails.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(selectedFile)) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            txt_selectStatus.setText(uri.getLastPathSegment() + "\n读取文件失败：" + e.getMessage());
            return;
        }
        // The check runs on the cached copy, and the upgrade later reads that same copy.
        String check = new ManUpgradeFile(selectedFile.getAbsolutePath()).CheckFile();
        fileChecked = check.startsWith("升级文件检查通过");
        txt_selectStatus.setText(selectedFile.getName() + "\n" + check);
    }

    private void upgrade() {
        // The order of the checks decides the message: a missing file is reported before a missing
        // connection, and a tap while an update is running does nothing.
        if (!fileChecked) {
            AddLogLine("请先选择检查通过的升级文件");
        } else if (!mUsbUpdate.GetUsbStatus()) {
            AddLogLine("请先连接打印机");
        } else if (manUpdateARM == null || !manUpdateARM.isAlive()) {
            try {
                // CountingInputStream reads the whole file into memory and closes the
                // FileInputStream before UpgradeFile gets it.
                UpgradeFile upgradeFile = new UpgradeFile(new CountingInputStream(new FileInputStream(selectedFile)));
                manUpdateARM = new ManUpdateARM(this, upgradeFile);
                manUpdateARM.start();
            } catch (IOException e) {
                // On a read error no thread starts, and manUpdateARM keeps its earlier value.
                AddLogLine("读取升级文件失败：" + e.getMessage());
            }
        }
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
        // The up arrow does the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            gotoBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
