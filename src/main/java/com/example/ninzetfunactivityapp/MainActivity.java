/*
 * Shows the main menu screen, with buttons that open the label setup, label print and update
 * pages, end the process, or start a self-update once the user confirms. On creation it registers
 * itself with SysApplicationeExit and opens the USB port through UsbAdmin. A confirmed update
 * starts downloadAPKFileThread. That thread shows a timed notice on the UI thread, clears the
 * app's external download folder, fetches the APK with HttpDownloader and passes the file to
 * installAPK. The worker thread writes the fields download_name and save_path and then reuses them
 * to build the path of the file to install.
 */
package com.example.ninzetfunactivityapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.ninzetfunactivityapp.utils.HttpDownloader;
import com.cynorix.escsdk.UsbAdmin;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "main_page";
    /**
     * Created once in onCreate, which calls portIni on it straight away; the field is public so
     * other code holding this activity can reach the same USB object.
     */
    public UsbAdmin INIUsb;

    private String download_name = null;
    private String save_path = null;
    /**
     * Serves both as the download source and as the input from which HttpDownloader derives the
     * saved file name.
     */
    private String apk_downloadurl = "http://www.download.example/download/%e5%ae%89%e5%8d%93%e7%89%88%e7%94%a8%e6%88%b7%e5%b7%a5%e5%85%b7-%e4%b8%ad%e6%96%87%e7%89%88beta/?wpdmdl=6342&refresh=65961376898721704334198";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registering here puts this activity in the list that SysApplicationeExit keeps,
        // alongside the other screens.
        SysApplicationeExit.getInstance().addActivity(this);    //add the active management list

        //加载按钮响应功能设置-进行跳转...
        Button Bt_Tosetup = findViewById(R.id.bt_tosetup);        //找到“标签设置“按钮
        Bt_Tosetup.setOnClickListener(new ToLableSetupButtonListener());    //为“标签设置“按钮加载响应动作

        Button Bt_Toprint = findViewById(R.id.bt_toprint);        //找到“标签打印“按钮
        Bt_Toprint.setOnClickListener(new ToLablePrintButtonListener());    //为“标签打印“按钮加载响应动作

        Button Bt_Todownload = findViewById(R.id.bt_todownload);        //找到“下载更新”按钮
        Bt_Todownload.setOnClickListener(new ToLableDownLoadButtonListener());    //为“下载更新”按钮加载响应动作

        Button Bt_Toexitapp = findViewById(R.id.bt_toexitapp);        //找到“返回”按钮
        Bt_Toexitapp.setOnClickListener(new ToExitAppButtonListener());    //为“返回”按钮加载响应动作

        // Shows the up arrow, whose android.R.id.home click is handled in onOptionsItemSelected;
        // this needs a theme that provides a support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);     //当前activity顶部最左边出现回退按钮
        INIUsb = new UsbAdmin(this);
        try {
            // If portIni throws, the stack trace is printed and the screen carries on with the
            // buttons already wired.
            INIUsb.portIni();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //点击应用更新按钮时，弹窗确认是否从网上下载更新，然后进行安装。
        Button bt_appUpdata = findViewById(R.id.bt_appupdata);
        bt_appUpdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //实例化AlertDialog.Builder
                final AlertDialog builder = new AlertDialog.Builder(MainActivity.this)
                        .setIcon(R.drawable.wifi)
                        .setTitle("操作注意事项")
                        .setMessage("如果网络异常，请不要点击[更新]，否则，会导致下载更新应用失败，APP会被关闭！\n点击[更新]，等待更新下载后自动更新，大约需要30秒后完成更新。")
                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The download and install run on a separate thread, so this click
                                // handler returns at once and the dialog closes.
                                updataAPK();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();//这里需要一个activity
                //修改button字体大小----------------------------------
                builder.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(26);
                // getButton only returns the buttons after show() has built the dialog, so the
                // builder chain must end in show() before these calls.
                builder.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(26);
                //修改message字体大小-------------------------------------
                try {
                    // Reaches the private mAlert controller and its mTitleView and mMessageView
                    // through reflection to enlarge the text and make it red; if the platform
                    // lacks these fields, the caught NoSuchFieldException leaves the default
                    // styling in place.
                    Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
                    mAlert.setAccessible(true);
                    Object mAlertController = mAlert.get(builder);
                    Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
                    mTitle.setAccessible(true);
                    TextView mTitleView = (TextView) mTitle.get(mAlertController);
                    mTitleView.setTextSize(40);
                    mTitleView.setTextColor(Color.RED);

                    Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
                    mMessage.setAccessible(true);
                    TextView mMessageView = (TextView) mMessage.get(mAlertController);
                    mMessageView.setTextColor(Color.RED);
                    mMessageView.setTextSize(30);

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /*
        * 加入点击返回功能，当前界面点击Home时，返回上级界面
        * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up arrow) item is handled here, by closing this screen; every other item
        // goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
 * 实现按钮的点击响应动作
 * 注意这些类跟文件读写的类不同，是针对按钮功能定义的类
 * */

    //一：进行跳转的应用类
    //标签设置应用类-进行跳转功能的应用
    private class ToLableSetupButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {            //跳转的活动..
            // Each navigation listener starts its target screen and then finishes MainActivity, so
            // pressing Back on the new screen does not return here.
            Intent intent = new Intent(MainActivity.this, LableSetupLayout.class);
            startActivity(intent);
            MainActivity.this.finish();
        }
    }

    //标签打印应用类-进行跳转功能的应用
    private class ToLablePrintButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, LablePrintLayout.class);
            startActivity(intent);
            MainActivity.this.finish();
        }
    }

    //下载更新标签打印应用类-进行跳转功能的应用  ---->更新
    private class ToLableDownLoadButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, ChangPageForUpdate.class);
            startActivity(intent);
            MainActivity.this.finish();
        }
    }

    //返回...
    private class ToExitAppButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MainActivity.this.finish();
            // finish() alone would only close this screen; System.exit(0) then ends the whole
            // process.
            System.exit(0);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    /*
     * 下载最新版本应用
     */
    public void updataAPK() {
        //应用更新下载线程
        downloadAPKFileThread downloadapk = new downloadAPKFileThread();
        // start() returns immediately; the work happens in downloadAPKFileThread.run.
        downloadapk.start();
    }


    /**
     * 安装APK文件
     * 参数：上下文，apk文件，closeApp关闭应用标志（未使用）
     */
    public void installAPK(Context context, File apkFile, boolean closeApp) {
        Intent intent = new Intent();
        // NEW_TASK lets the installer activity start from the plain Context that callers may pass
        // in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= 24) {
            //Provider的authority为包名+.fileprovider
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            Log.e("TAG", "installAPK: ................uri=" + apkUri);
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        try {
            // If no activity can handle the intent, the failure is only printed and the user sees
            // nothing.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dispatches to single-file or recursive directory deletion; a path that does not exist gives
     * a toast and false.
     */
    private boolean delete(final String delFile) {
        File file = new File(delFile);
        if (!file.exists()) {//判断是否待删除目录是否存在
            Toast.makeText(getApplicationContext(), "删除文件失败:" + delFile + "不存在！", Toast.LENGTH_SHORT).show();
            return false;
        }

        boolean result;
        if (file.isFile()) {     // 判断是文件还是目录
            result = deleteSingleFile(delFile);// 删除单个文件
        } else {
            result = deleteDirectory(delFile);// 删除目录
        }
        return result;
    }

    /**
     * 删除单个文件
     *
     * @param filePath$Name 要删除的文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    private boolean deleteSingleFile(String filePath$Name) {
        File file = new File(filePath$Name);
        if (file.exists() && file.isFile()) {        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
            if (file.delete()) {
                Log.e("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath$Name + "成功！");
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "删除单个文件" + filePath$Name + "失败！", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(getApplicationContext(), "删除单个文件失败：" + filePath$Name + "不存在！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 删除目录及目录下的文件
     *
     * @param filePath 要删除的目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    private boolean deleteDirectory(String filePath) {
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            // Appends a trailing separator, so the logged and toasted path reads as a directory;
            // File treats both forms the same.
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);            //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            Toast.makeText(getApplicationContext(), "删除目录失败：" + filePath + "不存在！", Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean flag = true;            //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Children are deleted depth-first, and the loop stops at the first failure, leaving the
        // remaining entries in place.
        for (File file : files) {
            if (file.isFile()) {    //删除子文件
                flag = deleteSingleFile(file.getAbsolutePath());
                if (!flag) {
                    break;
                }
            } //删除子目录
            else if (file.isDirectory()) {
                flag = deleteDirectory(file.getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            Toast.makeText(getApplicationContext(), "删除目录失败！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The directory itself is removed only after it has been emptied, because File.delete
        // fails on a directory that is not empty.
        if (dirFile.delete()) {        //删除当前目录
            Log.e("--Method--", "Copy_Delete.deleteDirectory: 删除目录" + filePath + "成功！");
            return true;
        } else {
            Toast.makeText(getApplicationContext(), "删除目录：" + filePath + "失败！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void doDialogup(String strMsg, String strTitle, long time) {
        // time is in seconds and 0 selects the 5 s default; for example, time 20 gives tt = 20 *
        // 1000 = 20000 ms before the dialog is dismissed.
        long tt = 5000;
        if (time != 0) {
            tt = time * 1000;
        }

        //实例化AlertDialog.Builder
        final AlertDialog builder = new AlertDialog.Builder(this)
                .setTitle(strTitle)
                .setMessage(strMsg)
                .show();

        //修改message字体大小-------------------------------------
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(builder);
            Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitle.setAccessible(true);
            TextView mTitleView = (TextView) mTitle.get(mAlertController);
            mTitleView.setTextSize(40);
            mTitleView.setTextColor(Color.RED);

            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(Color.RED);
            mMessageView.setTextSize(30);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // The Timer fires once after tt ms on its own thread; cancel() inside the task then ends
        // that timer thread.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                builder.dismiss();
                t.cancel();
            }
        }, tt);
    }


    /**
     * Runs the whole update on a background thread, so the network download does not block the UI.
     */
    class downloadAPKFileThread extends Thread {
        @Override
        public void run() {

            //启动更新对话框
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    doDialogup("本应用下载更新apk后，会自动开启安装模式，安装好会自动开启，请耐心等待...", "更新模式：", 20);
                }
            });
            //删除文件夹和其中的文件
            try {
                // getExternalFilesDir(null) is the app-specific external folder, and its
                // "download" subfolder is cleared before the new download; the try block means a
                // null directory or a failed delete does not stop the update.
                save_path = getExternalFilesDir(null).getAbsolutePath() + File.separator + "download";
                delete(save_path);   //删除应用私有目录下的 download 文件夹
            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpDownloader httpDownloader = new HttpDownloader();
            // The name is derived from the URL; it is trimmed only when passed to downloadFiles.
            download_name = httpDownloader.getFileName(apk_downloadurl);           //获取文件名称
            String download_path = "download";                                       //存放路径

            int downloadResult = httpDownloader.downloadFiles(apk_downloadurl, download_path, download_name.trim(), getBaseContext());
            Log.d("download_result", String.valueOf(downloadResult));
            // A result of -1 aborts with no install, 0 is success, and any other value is logged
            // as an already existing file but still falls through to the install step.
            switch (downloadResult) {
                case -1:
                    Log.e("DOWNLOAD_ERROR ", download_name + " download failure");
                    Log.d(TAG, "000000000000下载失败0000000000000");
                    return;
                case 0:
                    Log.d("DOWNLOAD_SUCCESS ", download_name + "download success");
                    Log.d(TAG, "dddddddddddddddddddddddddddddd000000000000000000");
                    break;
                default:
                    Log.e("DOWNLOAD_ERROR ", download_name + " existed");
                    Log.d(TAG, "sssssssssssssssssssssssss00000000000000000000000");
            }

            //启动安装程序，安装后，正常情况会自动开启此弹窗该程序，异常则不会。。。
            save_path = getExternalFilesDir(null).getAbsolutePath() + File.separator + "download" + File.separator + download_name;
            File apk_file = new File(save_path);
            // The closeApp argument is not read by installAPK.
            installAPK(MainActivity.this, apk_file, true);

        }
    }
}
