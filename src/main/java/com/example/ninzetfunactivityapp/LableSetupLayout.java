/*
 * Android screen that sets up a USB label printer through the UsbAdmin object built at the end of
 * onCreate. Button and text-view handlers open the connection, send byte commands, read replies,
 * and report results in toasts, dialogs and txt_log. readPrinterINFO is the shared read-back step:
 * it runs at start-up when a printer is already present and again after each density, speed or
 * offset change, refreshing the shown values and the one-element flag arrays that preselect
 * options in the next choice dialog. Pickup-sensor learning is a chain of confirmation dialogs
 * (doPickupLesson, jingzhi_cmd, youzhi_cmd, wuzhi_cmd) that must run in that order, because the
 * last step compares its reading with the one the step before stored. Most handlers call openUsb
 * and check getUsbStatus before sending; only some of them close the link afterwards.
 */
package com.example.ninzetfunactivityapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.cynorix.escsdk.UsbAdmin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the view references, the shared printer connection and the option state read back from the
 * printer; the nested listener and thread classes reach the outer instance through
 * LableSetupLayout.this.
 */
public class LableSetupLayout extends AppCompatActivity {


    /**
     * Log tag used by readPrinterINFO and iniPrinter, so their lines can be filtered together.
     */
    private static final String TAG = "SETUP" ;
    public CheckBox uiAccept;
    public boolean isUpgraded ;
    private long reference;
    /**
     * Running text of the pickup-sensor lesson: youzhi_cmd resets it to the first reading plus a
     * newline, and wuzhi_cmd appends the second reading and any failure note before showing it in
     * txt_log.
     */
    String PickupLesson;
    private Button bt_setNV, bt_ReadLesson,  Button_UpdataAPK;
    private Button Button_connect;
    private Button bt_printerinfo,bt_PrintSelf,bt_closeapp;
    private Button bt_PStandard,bt_printlabe, bt_goback,bt_winfunclose,bt_Pickuplesston;
    private TextView tet_DensityNum,tet_SpeedNum;
    private TextView txt_connectflag,txt_log,txt_ver,txt_log2,txt_size,txt_MyText,txt_MyTextView;
    private TextView txt_WalkNum,txt_ModelVER,txt_KouLing2,txt_readinfo,txt_connectStatus;
    private ProgressBar pg_upgrade;

    private boolean isConnect = false;

    private boolean isPrinter = false;
    public UsbAdmin mUsbAdmin;

    /**
     * Labels for the speed choice dialog; the picked index 0 to 15 is sent unchanged through
     * addSetSpeed, so this list and the switch in displaySpeed must keep the same length.
     */
    private String[] data_speed = {"0", "1", "2", "3", "4", "5", "6", "7","8","9","10", "11", "12", "13", "14", "15"};
    /**
     * Labels for the density choice dialog; index 0 to 7 is sent unchanged through addSetDensity
     * in displayDensity.
     */
    private String[] data_densty = {"0", "1", "2", "3", "4", "5", "6", "7"};
    /**
     * Labels for the offset dialog, one per case 0 to 7 in displayOffset, where each index selects
     * the byte placed in the offset command.
     */
    private String[] data_offset = {"", "", "", "", "", "", "", ""};
    private ArrayAdapter<String> adapterSpeed;
    private ArrayAdapter<String> adapterPyl;
    private ArrayAdapter<String> adapterDensity;
    Spinner spinner_speed, spinner_pyl, spinner_density;
    private boolean isSelected;
    private String speedstr ,strMachinemodel;
    private String densitystr;
    private String pianyl;
    private boolean isUpgradeEnabled;
    private boolean isChecked;
    /**
     * Index preselected in the speed dialog: the dialog's item listener writes the user's pick
     * here, and readPrinterINFO overwrites it with the printer's reported speed when that is at
     * most 15.
     */
    final int flag_Speed[] = {0};
    /**
     * Result code of the last addSetSpeed call, which displaySpeed maps to a toast for -1, 0, 1 or
     * any other value.
     */
    final int ret_Speedflag[] = {0};
    /**
     * Index preselected in the density dialog, written by the dialog's item listener and by
     * readPrinterINFO when the reported density is at most 7.
     */
    final int flag_Density[] = {0};
    /**
     * Result code of the last addSetDensity call, mapped to a toast in displayDensity.
     */
    final int ret_Densityflag[] = {0};
    /**
     * Index preselected in the offset dialog, written by the dialog's item listener and by
     * readPrinterINFO from the reported offset, which falls back to index 1 for an unknown value.
     */
    final int flag_Offset[] = {0};
    /**
     * Unlike the other ret arrays, holds the byte value chosen in displayOffset (0x24 to 0x40)
     * that becomes the last byte of the offset command, not a result code.
     */
    final int ret_Offsetflag[] = {0};
    short quzhiceshi_flag = 0;
    private TextView dialog_view;
    /**
     * The printer connection used by every handler. It is created in onCreate after the listeners
     * are set, which works because they only touch it when clicked.
     */
    public UsbAdmin setPRINTER_Usb;
    /**
     * Plays the prompt sound loaded by initSound; soundID is the handle that playSound passes back
     * to it.
     */
    private SoundPool soundPool;
    private int soundID;


    public static List<Activity> activityList = new LinkedList<Activity>();
    private DrawerLayout setupDrawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle setuptoggle;
    /**
     * Sensor reading taken by youzhi_cmd with the label still at the exit; wuzhi_cmd subtracts its
     * own reading from this value to judge the lesson.
     */
    private int Quzhivs1;
    /**
     * Sensor reading taken by wuzhi_cmd after the label is removed.
     */
    private int Quzhivs2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, otherwise they return null
        // and the listener registrations fail.
        setContentView(R.layout.lable_setup_secondary);

        // Registers this activity with SysApplicationeExit, whose exit() the close-app button
        // calls.
        SysApplicationeExit.getInstance().addActivity(this);

        // View lookups; every listener below dereferences these fields, so they must stay ahead of
        // the setOn...Listener calls.
        bt_printerinfo = findViewById(R.id.printerinfo);
        Button_connect = findViewById(R.id.bt_connect);
        bt_PrintSelf = findViewById(R.id.PrintSelf);
        bt_closeapp = findViewById(R.id.bt_closeapp2);
        bt_printlabe = findViewById(R.id.printlabe);
        bt_setNV = findViewById(R.id.setNV);
        bt_ReadLesson = findViewById(R.id.ReadLesson);
        bt_goback = findViewById(R.id.bt_pbackh2);
        bt_winfunclose = findViewById(R.id.bt_printwinclose);
        bt_Pickuplesston = findViewById(R.id.bt_pickuplesson);
        Button_UpdataAPK = findViewById(R.id.bt_UpdataAPK);
        txt_connectflag = findViewById(R.id.txt_connectflag);
        txt_log = findViewById(R.id.txt_log);
        bt_PStandard = findViewById(R.id.PStandard);
        tet_DensityNum = findViewById(R.id.DensityNum);
        tet_SpeedNum = findViewById(R.id.SpeedNum);
        txt_ModelVER = findViewById(R.id.ModelVER);
        txt_WalkNum = findViewById(R.id.WalkNum);

        /**设置界面--设置声音部分实例**/
        initSound();//载入提示音

        /**标题栏返回按钮**/
        ActionBar actionbar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so this line needs
        // one; the up arrow's click arrives in onOptionsItemSelected as android.R.id.home.
        actionbar.setDisplayHomeAsUpEnabled(true);

        RadioGroup LableradioGroup = findViewById(R.id.radioGroupLable);
        RadioGroup PickupradioGroup = findViewById(R.id.radioGroupPickUp);
        // Changing the label-mode group sends a command at once through doSetAd or doSetFi.
        LableradioGroup.setOnCheckedChangeListener(new radioGroupLabOnCheckedChangeListener());
        // Changing the pickup group sends a command at once through doSetPickUpOn or
        // doSetPickUpOff.
        PickupradioGroup.setOnCheckedChangeListener(new radioGroupPicOnCheckedChangeListener());

        /**浓度\速度\偏移量调整**/
        //设置无法获得焦点
        tet_SpeedNum.setFocusable(false);
        //触摸时无法获得焦点
        tet_SpeedNum.setFocusableInTouchMode(false);
        // With focus and key input removed and clicks enabled, the speed text acts as a button
        // that opens the choice dialog; it only displays values that readPrinterINFO writes.
        tet_SpeedNum.setKeyListener(null);
        tet_SpeedNum.setClickable(true);
        tet_SpeedNum.setKeyListener(null);
        tet_SpeedNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // displaySpeed checks jam, cover and paper state before it offers any choice.
                displaySpeed();
            }
        });

        //设置无法获得焦点
        tet_DensityNum.setFocusable(false);
        //触摸时无法获得焦点
        tet_DensityNum.setFocusableInTouchMode(false);
        // Same treatment as the speed text: a display-only field whose click opens the density
        // chooser.
        tet_DensityNum.setKeyListener(null);
        tet_DensityNum.setClickable(true);
        tet_DensityNum.setKeyListener(null);
        tet_DensityNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayDensity();
            }
        });


        //设置无法获得焦点
        txt_WalkNum.setFocusable(false);
        //触摸时无法获得焦点
        txt_WalkNum.setFocusableInTouchMode(false);
        // Same treatment again: the offset text opens the offset chooser and shows the value that
        // readPrinterINFO derives.
        txt_WalkNum.setKeyListener(null);
        txt_WalkNum.setClickable(true);
        txt_WalkNum.setKeyListener(null);
        txt_WalkNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayOffset();
            }
        });

        /**连接打印机,返回打印机相关信息**/
        Button_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the link and, when the printer is present, reads its parameters back into
                // the screen; an absent printer only resets the connection text.
                setPRINTER_Usb.openUsb();
                if (!setPRINTER_Usb.getUsbStatus()) {
                    txt_connectflag.setText("");
                } else {
                    txt_connectflag.setText("打印机已连接");
                    try {
                        readPrinterINFO();
                    } catch (IOException e) {
                        // A read failure is only printed, so the connection text can say connected
                        // while the parameter fields keep older values.
                        e.printStackTrace();
                    }
                }
            }
        });
        // Same steps as the connect button: open, check status, then read the parameters back.
        bt_printerinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开USB连接
                setPRINTER_Usb.openUsb();
                if (!setPRINTER_Usb.getUsbStatus()) {
                    txt_connectflag.setText("");
                } else {
                    txt_connectflag.setText("打印机已连接");
                    try {
                        readPrinterINFO();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        /**恢复默认设置**/
        bt_setNV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restores the printer defaults, then clears the log, model and connection texts
                // so values from before the reset are not left showing.
                iniPrinter();
                txt_log.setText("");
                txt_ModelVER.setText("");
                txt_connectflag.setText("");
            }
        });

        /**标签学习**/
        bt_ReadLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before label learning; only the positive button starts
                // LableLesson, and the negative one does nothing.
                new AlertDialog.Builder(LableSetupLayout.this).setIcon(R.drawable.edit_bg)
                        .setTitle("操作注意事项")
                        .setMessage("标签学习时打印机内必须有纸，学习完成后会走到新标签打印首行位置。\n点击[确定]，标签学习过程大约需要10秒，学习完成后本窗口会自动关闭。")
                        .setPositiveButton("", new DialogInterface.OnClickListener() {// 设置确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                LableLesson(); //标签学习
                            }
                        })

                        .setNegativeButton("", new DialogInterface.OnClickListener() {//设置取消按钮
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create().show();
            }
        });

        Button_UpdataAPK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm handler collects the app name, version name, version code and
                // package name through AppInfoUtils and writes them in one line to txt_log.
                new AlertDialog.Builder(LableSetupLayout.this).setIcon(R.drawable.edit_bg)
                        .setTitle("")
                        .setMessage("APP更新需要网络正常，权限允许。\n点击[确定]后，首先下载APK文件，然后会有安装提示。")
                        .setPositiveButton("", new DialogInterface.OnClickListener() {// 设置确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String strName = AppInfoUtils.getAppName(LableSetupLayout.this);
                                // 获取版本名称
                                String strVername = AppInfoUtils.getVersionName(LableSetupLayout.this);

                                // 获取版本号
                                double intVerCode = AppInfoUtils.getVersionCode(LableSetupLayout.this);

                                String strVerCode = String.valueOf(intVerCode);
                                // 获取包名

                                String strPackName = AppInfoUtils.getPackageName(LableSetupLayout.this);
                                txt_log.setText("" + strName + "" + strVername + "" + strVerCode + "" + strPackName + "\n");

                            }
                        })

                        .setNegativeButton("", new DialogInterface.OnClickListener() {//设置取消按钮
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create().show();
            }
        });


        bt_Pickuplesston.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming starts the multi-step pickup-sensor learning chain at doPickupLesson;
                // cancelling leaves the printer untouched.
                new AlertDialog.Builder(LableSetupLayout.this).setIcon(R.drawable.edit_bg)
                        .setTitle("操作注意事项")
                        .setMessage("取纸传感器学习时，参考安装标签纸视频，收底纸安装正确。\n点击[确定]后，严格依照弹窗提示进行每一步操作直到学习结束。")
                        .setPositiveButton("", new DialogInterface.OnClickListener() {// 设置确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                doPickupLesson();
                            }
                        })

                        .setNegativeButton("", new DialogInterface.OnClickListener() {//设置取消按钮
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create().show();
            }
        });
        /**打印自检**/
         bt_PrintSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming runs doPrtSelf; cancelling sends nothing.
                new AlertDialog.Builder(LableSetupLayout.this).setIcon(R.drawable.edit_bg)
                        .setTitle("操作注意事项")
                        .setMessage("打印自检时打印机内必须有纸，请不要收底纸，再点击[确定]")
                        .setPositiveButton("", new DialogInterface.OnClickListener() {// 设置确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                doPrtSelf();
                            }
                        })

                        .setNegativeButton("", new DialogInterface.OnClickListener() {//设置取消按钮
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create().show();
            }
        });

        /** Label Print 打印指令-等待打印机回复**/
        bt_printlabe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The catch-all means a failure while sending or reading only prints a stack trace
                // and the screen stays open.
                try {
                    doSetPrintLabe();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        bt_closeapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to SysApplicationeExit, where this activity was registered in
                // onCreate.
                exit();

            }
        });


        bt_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity and finishes this screen, the same route as the up arrow.
                gotoBACK();

            }
        });

        bt_winfunclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the close command without a confirmation dialog.
                doCloseAutoFun();
            }
        });

        bt_PStandard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens a code dialog in front of dopPStandard. An empty entry puts a prompt in
                // txt_log; an entry equal to one of two fixed codes runs calibration and closes
                // the dialog; any other entry clears txt_log and keeps the dialog open.
                final EditDialog editDialog = new EditDialog(LableSetupLayout.this);
                editDialog.setTitle("请输入正确口令后点击[确定]，完成后自动关闭此窗口");
                editDialog.setYesOnclickListener("", new EditDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick(String str) {

                        if (TextUtils.isEmpty(str)) {
                            txt_log.setText("口令不为空，请输入");
                        } else {

                            String str_flag = str;

                            if ("888888".equals(str_flag) || "123456".equals(str_flag)) {
                                try {
                                    dopPStandard();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Reached after a matching code even when dopPStandard threw,
                                // because its catch comes first, so the dialog always closes on a
                                // match.
                                editDialog.dismiss();

                            } else {
                                // A wrong code leaves the dialog open so the user can try again.
                                txt_log.setText("");
                            }
                        }
                    }
                });
                editDialog.setNoOnclickListener("", new EditDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        // Cancelling only closes the dialog; nothing is sent to the printer.
                        editDialog.dismiss();

                    }
                });

                editDialog.show();

            }
        });
        /**test消息**/
        Log.i("SETUP test","this is a test");

        // Created here, after all listeners are registered. A failure in portIni is only logged,
        // and the status check below then decides whether the screen is filled from the printer at
        // start-up.
        setPRINTER_Usb = new UsbAdmin(this);

        try {
            setPRINTER_Usb.portIni();

        } catch (Exception e) {
            e.printStackTrace();
       }
        // When a printer is connected at launch, its parameters are read so the speed, density and
        // offset fields and their preselected dialog indexes start from the printer's values
        // rather than 0.
        if(setPRINTER_Usb.getUsbStatus())
        {
            try {
                readPrinterINFO();
            }catch (IOException e){
                e.printStackTrace();
            }
        }

    }

    /**
     * First step of the pickup-sensor learning chain: checks the printer and asks the user to
     * confirm paper is loaded. Confirming goes to jingzhi_cmd and cancelling to
     * jinggao_meichenggong; with no printer it only shows a toast and clears the log, and the
     * chain stops.
     */
    public void doPickupLesson() {

        byte[] PickupLesn = {};
        //打开USB连接
        setPRINTER_Usb.openUsb();
        //判断打印机是否连接
        if (!setPRINTER_Usb.getUsbStatus()) {
            //未连接打印机的处理
            Toast.makeText(this, "没有找到打印设备", Toast.LENGTH_SHORT).show();
            txt_log.setText("");

        } else {
            new AlertDialog.Builder(LableSetupLayout.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("")
                    .setMessage("打印机内必须有纸，确定后继续")
                    .setPositiveButton("", new DialogInterface.OnClickListener() {// 设置确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            jingzhi_cmd();
                        }
                    })
                    .setNegativeButton("", new DialogInterface.OnClickListener() {//设置取消按钮
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            jinggao_meichenggong();
                        }
                    }).create().show();
        }
    }

    /**
     * Shown whenever a learning step is cancelled or a sensor reply is too short. Its positive
     * button finishes this activity, and its negative button leaves the screen open.
     */
    private void jinggao_meichenggong() {
        new AlertDialog.Builder(LableSetupLayout.this)
                .setIcon(android.R.drawable.ic_dialog_alert)                .setTitle("")
                .setMessage("没有按照正确步骤使用无法正确保存")
                .setPositiveButton("", new DialogInterface.OnClickListener() {// 设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Finishing here abandons the lesson; any reading already stored in
                        // Quzhivs1 is dropped with the activity.
                        finish();
                    }
                })

                .setNegativeButton("", new DialogInterface.OnClickListener() {//设置取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create().show();
    }



    /**
     * Second step: sends the GS FF command to feed paper and closes the link, then asks the user
     * to leave the fed label in place. Confirming continues to youzhi_cmd; the dialog appears
     * whether or not the printer was found.
     */
    private void jingzhi_cmd() {
        byte[] PAPER_go = {0x1d, 0x0c}; //GS FF
        //打开USB连接
        setPRINTER_Usb.openUsb();
        //判断打印机是否连接
        if (!setPRINTER_Usb.getUsbStatus()) {
            //未连接打印机的处理
            Toast.makeText(this, "没有找到打印设备", Toast.LENGTH_SHORT).show();
            txt_log.setText("");

        } else {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            setPRINTER_Usb.sendCommand(PAPER_go, 100);
            // Closed straight after the feed, because each later step opens its own connection.
            setPRINTER_Usb.closeUsb();
        }

        new AlertDialog.Builder(LableSetupLayout.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("")
                .setMessage("请确认出纸口走出一张标签，不要取走标签，点击[确定]")
                .setPositiveButton("", new DialogInterface.OnClickListener() {// 设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        youzhi_cmd();
                    }
                })

                .setNegativeButton("", new DialogInterface.OnClickListener() {//设置取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        jinggao_meichenggong();
                    }
                }).create().show();
    }




    /**
     * Third step: sends the sensor query, stores the reading taken with the label still at the
     * exit in Quzhivs1 and PickupLesson, then asks the user to continue to wuzhi_cmd.
     */
    private void youzhi_cmd() {
        byte[] RS_s_n0 = {};
        //打开USB连接
        setPRINTER_Usb.openUsb();
        //判断打印机是否连接
        if (!setPRINTER_Usb.getUsbStatus()) {
            //未连接打印机的处理
            Toast.makeText(this, "没有找到打印设备", Toast.LENGTH_SHORT).show();
            txt_log.setText("");

        } else {

            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            setPRINTER_Usb.sendCommand(RS_s_n0, 100);
            byte[] ReadBack0 = setPRINTER_Usb.readCommand(1000);

            // 先收到 "OK" 或 "ER" 应答时，再读一次取数值
            if((ReadBack0[0]==0x4F)&&(ReadBack0[1]==0x4B)|| (ReadBack0[0]==0x45)&&(ReadBack0[1]==0x52))
            {
                // The second read replaces the acknowledgement, so the length check and the byte
                // assembly below see the value reply.
                ReadBack0 = setPRINTER_Usb.readCommand(1000);

            }
            // Fewer than four bytes cannot form the 32-bit reading. The link is closed and the
            // failure dialog replaces the next step, which ends the chain.
            if (ReadBack0.length < 4) {     // no sensor reading
                setPRINTER_Usb.closeUsb();
                jinggao_meichenggong();
                return;
            }

            // Assembles bytes 0 to 3 big-endian, each masked with 0xff so it counts 0 to 255:
            // bytes 00 00 01 F4 give 1*256 + 244 = 500. A first byte of 0x80 or more wraps the int
            // sum to a negative value.
            int l1 = 0, l2 = 0, l3 = 0, l4 = 0, l0 = 0;
            l1 = ((ReadBack0[0] & 0xff) * 256 * 256 * 256);
            l2 = (ReadBack0[1] & 0xff) * 256 * 256;
            l3 = (ReadBack0[2] & 0xff) * 256;
            l4 = (ReadBack0[3] & 0xff);
            l0 = l1 + l2 + l3 + l4;
            Quzhivs1 = l0;
            String str_str = Integer.toString(l0);
            // Replaces, rather than appends to, any text from an earlier lesson, so a repeated
            // lesson starts afresh.
            PickupLesson = "" + str_str + "\n";
            setPRINTER_Usb.closeUsb();
        }
        // Shown even when the printer was not found; in that case Quzhivs1 keeps whatever value it
        // held before.
        new AlertDialog.Builder(LableSetupLayout.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("")
                .setMessage("")
                .setPositiveButton("", new DialogInterface.OnClickListener() {// 设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Confirming moves on to the reading taken without the label.
                        wuzhi_cmd();
                    }
                })

                .setNegativeButton("", new DialogInterface.OnClickListener() {//设置取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        jinggao_meichenggong();
                    }
                }).create().show();
    }

    /**
     * Last step: takes the reading with the label removed, compares it with Quzhivs1, appends the
     * result to PickupLesson and shows it in txt_log, then reports success or failure in a dialog.
     */
    private void wuzhi_cmd() {
        byte[] RS_s_n1 = {};
        //打开USB连接
        setPRINTER_Usb.openUsb();
        //判断打印机是否连接
        if (!setPRINTER_Usb.getUsbStatus()) {
            //未连接打印机的处理
            Toast.makeText(this, "没有找到打印设备", Toast.LENGTH_SHORT).show();
            txt_log.setText("");

        } else {

            setPRINTER_Usb.sendCommand(RS_s_n1, 100);
            byte[] ReadBack1 = setPRINTER_Usb.readCommand(1000);
            // Unlike youzhi_cmd, no acknowledgement is skipped here; the first reply must already
            // hold the four value bytes.
            if (ReadBack1.length < 4) {     // no sensor reading
                setPRINTER_Usb.closeUsb();
                jinggao_meichenggong();
                return;
            }

            // Same big-endian assembly as in youzhi_cmd, giving the reading without the label.
            int l1 = 0, l2 = 0, l3 = 0, l4 = 0, l0 = 0;
            l1 = ((ReadBack1[0] & 0xff) * 256 * 256 * 256);
            l2 = (ReadBack1[1] & 0xff) * 256 * 256;
            l3 = (ReadBack1[2] & 0xff) * 256;
            l4 = (ReadBack1[3] & 0xff);
            l0 = l1 + l2 + l3 + l4;
            Quzhivs2 = l0;
            String fia_str = "";
            String preturn = "0";

            // 有纸与无纸两次读数相差超过400才算学习成功
            if((Quzhivs1-l0)>400)
            {
                fia_str = "";
                preturn = "1";
            }else{
                fia_str = "    学习失败，请严格按提示重新学习";
                preturn = "0";
            }

            String str_str = Integer.toString(l0) +fia_str;
            // The second reading is appended to the first one's line, so txt_log shows both values
            // for comparison.
            PickupLesson = PickupLesson + str_str;
            txt_log.setText(PickupLesson);

            setPRINTER_Usb.closeUsb();
            // preturn only ever holds one of two string literals, so these == checks match by
            // reference; identical literals are interned in Java.
            if(preturn == "0")
            {
                new AlertDialog.Builder(LableSetupLayout.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("")
                        .setMessage("")
                        .setPositiveButton("", new DialogInterface.OnClickListener() {// 设置确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .create().show();
            }
            if(preturn == "1")
            {
                new AlertDialog.Builder(LableSetupLayout.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("")
                        .setMessage("取纸传感器学习成功！")
                        .setPositiveButton("", new DialogInterface.OnClickListener() {// 设置确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .create().show();
            }

        }

    }

    /**
     * Sends the pickup-sensor command held in Close_AutoFun, sets the log text and confirms in a
     * dialog; unlike the learning steps, it leaves the link open.
     */
    public void doSetPickUpOn() {
        byte[] Close_AutoFun = {};
        //打开USB连接
        setPRINTER_Usb.openUsb();
        //判断打印机是否连接
        if (!setPRINTER_Usb.getUsbStatus()) {
            Toast.makeText(this, "没有找到打印设备", Toast.LENGTH_SHORT).show();
            txt_log.setText("");
        } else {
            Toast.makeText(this, "操作完成请继续...", Toast.LENGTH_SHORT).show();
            txt_log.setText("打开取纸传感器成功！");
            setPRINTER_Usb.sendCommand(Close_AutoFun, 100);

            new AlertDialog.Builder(LableSetupLayout.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("")
                    .setMessage("已打开取纸传感器")
                    .setPositiveButton("", new DialogInterface.OnClickListener() {// 设置确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .create().show();
        }
    }
    /**
     * Sends the command held in its own Close_AutoFun array, clears the log and confirms in a
     * dialog; the link is left open.
     */
    public void doSetPickUpOff() {
        byte[] Close_AutoFun = {};
        //打开USB连接
        setPRINTER_Usb.openUsb();
        //判断打印机是否连接
        if (!setPRINTER_Usb.getUsbStatus()) {
            Toast.makeText(this, "没有找到打印设备", Toast.LENGTH_SHORT).show();
            txt_log.setText("");
        } else {
            Toast.makeText(this, "操作完成请继续...", Toast.LENGTH_SHORT).show();

            txt_log.setText("");
            setPRINTER_Usb.sendCommand(Close_AutoFun, 100);
            new AlertDialog.Builder(LableSetupLayout.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("")
                    .setMessage("已关闭取纸传感器")
                    .setPositiveButton("", new DialogInterface.OnClickListener() {// 设置确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .create().show();
        }
    }



    /**声音部分初始化***/
    public void initSound(){

        // SoundPool is built with default attributes. Loading is asynchronous, so soundID is
        // usable as a handle at once, but a play call made before loading finishes may be silent.
        soundPool = new SoundPool.Builder().build();
        soundID=soundPool.load(this, R.raw.y2193,1);//加载声音资源

    }
    public void  playSound(){

        // Arguments: left and right volume 0.5, priority 0, loop 0 so the sound plays once, and
        // rate 1.0 for normal speed.
        soundPool.play(soundID, 0.5f, 0.5f, 0, 0, 1.0f);//播放，后面是音量和速度等控制

    }

    /**标题栏返回键**/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Starts MainActivity and then finishes this screen; other item ids fall through
                // to the superclass.
                Intent intent = new Intent(LableSetupLayout.this, MainActivity.class);
                startActivity(intent);
                LableSetupLayout.this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**标签学习指令，等待5秒后读取结果**/
    public void LableLesson(){

        // Starts label learning through lessonLabel and leaves the link open; the delayed runnable
        // below reads the reply and is the only place that closes it.
        setPRINTER_Usb.openUsb();
        //判断打印机是否连接
        if (!setPRINTER_Usb.getUsbStatus()) {
            //未连接打印机的处理
            Toast.makeText(this, "没有找到打印设备", Toast.LENGTH_SHORT).show();

        } else {


            Toast.makeText(LableSetupLayout.this, "" , Toast.LENGTH_SHORT).show();
            setPRINTER_Usb.lessonLabel();

            // the result is read 5 seconds later, without holding up the screen
            txt_log.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread, because postDelayed posts to the view's handler; it
                    // shows whatever reply the printer has sent by then, decoded as UTF-8.
                    byte[] ReadBack = setPRINTER_Usb.readCommand(500);
                    try{
                        String str1 = new String(ReadBack, "UTF-8");
                        txt_log.setText("本次标签学习操作："+ str1);

                    }  catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    setPRINTER_Usb.closeUsb();
                }
            }, 5000);
        }
    }

    /**
     * Sends the self-test command and reads a reply that is decoded but not shown; the link is
     * closed after either branch.
     */
    public void doPrtSelf() {

        byte[] NO_fankui = {};
        //打开USB连接
        setPRINTER_Usb.openUsb();
        //判断打印机是否连接
        if (!setPRINTER_Usb.getUsbStatus()) {
            Toast.makeText(LableSetupLayout.this, "没有找到打印设备", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(LableSetupLayout.this, "准备就绪可以打印", Toast.LENGTH_SHORT).show();

            setPRINTER_Usb.sendCommand(NO_fankui, 100);
            byte[] ReadBack = setPRINTER_Usb.readCommand(500);

            try{
                String str = new String(ReadBack,"UTF-8");
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }


        }
        // Sits outside the if, so it also runs when no printer was found.
        setPRINTER_Usb.closeUsb();

    }
    /**
     * Calibration, reachable only through the code dialog: sends NO_fankui and then Study, waits
     * on readCommand with the larger 5000 argument, and appends a failure note to txt_log when the
     * reply's first two characters match the first check.
     */
    public void dopPStandard() {

        byte[] Study = {};
        //打开USB连接
        setPRINTER_Usb.openUsb();
        //判断打印机是否连接
        if (!setPRINTER_Usb.getUsbStatus()) {
            txt_log.setText("");

        } else {

            txt_log.setText("");
            byte[] NO_fankui = {};
            setPRINTER_Usb.sendCommand(NO_fankui, 1000);
            setPRINTER_Usb.sendCommand(Study, 100);

            byte[] ReadBack = setPRINTER_Usb.readCommand(5000);

            // str would stay null only if UTF-8 were unsupported, and every Java platform is
            // required to support it.
            String str = null;
            try{
                str = new String(ReadBack,"UTF-8");
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
            // Math.min keeps substring in range for replies shorter than two characters.
            String str2=  str.substring(0, Math.min(2, str.length()));
            if (str2.equals(""))
            {
                txt_log.append("校准失败,请确保打印机内无纸后校准!");
            }
            if (str2.equals(""))
                txt_log.append("");
        }

    }
    /**
     * Manual label-mode command, sent when any radio button other than radioAuto is checked; it
     * toasts, sends, and confirms in a dialog without reading a reply.
     */
    public void doSetFi() {

        byte[] Fi_AutoFun = {};
        //打开USB连接
        setPRINTER_Usb.openUsb();
        //判断打印机是否连接
        if (!setPRINTER_Usb.getUsbStatus()) {
            Toast.makeText(this, "没有找到打印设备", Toast.LENGTH_SHORT).show();
            txt_log.setText("");
        }  else {
            Toast.makeText(LableSetupLayout.this, "操作完成请继续...", Toast.LENGTH_SHORT).show();

            txt_log.setText("");
            setPRINTER_Usb.sendCommand(Fi_AutoFun, 100);

            new AlertDialog.Builder(LableSetupLayout.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("标签学习模式")
                    .setMessage("")
                    .setPositiveButton("", new DialogInterface.OnClickListener() {// 设置确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })

                    .setNegativeButton("", new DialogInterface.OnClickListener() {//设置取消按钮
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create().show();

        }

    }


    /**
     * Auto label-mode command, sent when radioAuto is checked; same shape as doSetFi, with its own
     * log and dialog text.
     */
    public void doSetAd() {

        byte[] Ad_AutoFun = {};
        //打开USB连接
        setPRINTER_Usb.openUsb();
        //判断打印机是否连接
        if (!setPRINTER_Usb.getUsbStatus()) {
            Toast.makeText(this, "没有找到打印设备", Toast.LENGTH_SHORT).show();
            txt_log.setText("");

        } else {
            Toast.makeText(LableSetupLayout.this, "操作完成请继续...", Toast.LENGTH_SHORT).show();

            txt_log.setText("自适应模式设置！");
            setPRINTER_Usb.sendCommand(Ad_AutoFun, 100);


            new AlertDialog.Builder(LableSetupLayout.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("标签学习模式")
                    .setMessage("自适应模式！")
                    .setPositiveButton("", new DialogInterface.OnClickListener() {// 设置确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })

                    .setNegativeButton("", new DialogInterface.OnClickListener() {//设置取消按钮
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create().show();
        }
    }

    /**关闭自动功能指令**/
    public void doCloseAutoFun() {

        // Sends the command held here and only toasts; no reply is read and the link stays open.
        byte[] Close_AutoFun = {};
        //打开USB连接
        setPRINTER_Usb.openUsb();
        //判断打印机是否连接
        if (!setPRINTER_Usb.getUsbStatus()) {
            Toast.makeText(LableSetupLayout.this, "没有找到打印设备", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(LableSetupLayout.this, "操作完成请继续...", Toast.LENGTH_SHORT).show();

            setPRINTER_Usb.sendCommand(Close_AutoFun, 100);

        }
    }


    /**Label Print 打印指令**/
    public void doSetPrintLabe() {

        // Sends Lable001, reads one reply, toasts according to its first two characters, and
        // closes the link.
        byte[] Lable001 = {};
        //打开USB连接
        setPRINTER_Usb.openUsb();
        //判断打印机是否连接
        if (!setPRINTER_Usb.getUsbStatus()) {
            Toast.makeText(this, "没有找到打印设备", Toast.LENGTH_SHORT).show();
        } else {

            Toast.makeText(this, "准备就绪可以使用,标签打印", Toast.LENGTH_SHORT).show();
            setPRINTER_Usb.sendCommand(Lable001, 100);
            byte[] ReadBack = setPRINTER_Usb.readCommand(1000);

            try {
                String str = new String(ReadBack, "UTF-8");

                // Bounded by the reply length, so a reply of zero or one characters does not
                // throw.
                String str2 = str.substring(0, Math.min(2, str.length()));

                if (str2.equals("")) {
                    Toast.makeText(this, "", Toast.LENGTH_LONG).show();
                } else if (str2.equals("")) {
                    Toast.makeText(this, "设置标签模式成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "", Toast.LENGTH_LONG).show();
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            // Only reached when the printer was found; the not-found branch opens nothing it needs
            // to close.
            setPRINTER_Usb.closeUsb();
        }

    }

    /**
     * Shows a loading dialog built by LoadingDialog with the given message; the View parameter is
     * not used.
     */
    public void showDialog(View view) {

        //加载进度条
        Dialog dialog = LoadingDialog.createLoading(this,"");//参数：上下文对象，提示语。
        dialog.show();//显示对话框

    }
    /**设置界面--侧拉栏**/
    @Override
    public void onBackPressed() {
        // Back first closes an open start-side drawer; otherwise default back handling runs.
        if (setupDrawerLayout != null && setupDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            setupDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }
    /**设置界面--返回**/
    public void gotoBACK(){
        // Starts MainActivity and finishes this screen, the same route as the up arrow in
        // onOptionsItemSelected.
        Intent intent = new Intent(LableSetupLayout.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**关闭app**/
    public void exit(){
        SysApplicationeExit.getInstance().exit();
    }

    /**
     * Gate, then chooser: queries jam, cover and paper state in that order. Only when all three
     * answers are as expected does it show the density list preselected at flag_Density[0];
     * otherwise it shows a dialog asking the user to connect, load paper and close the head.
     */
    public void displayDensity(){

        int flagStatus =0;


        //连接前先判断打印机的状态：无卡纸、端盖关、已装纸，满足上述才能执行后续的设置操作

        setPRINTER_Usb.openUsb();
        if(!setPRINTER_Usb.getUsbStatus()){
            Toast.makeText(this,"没有找到打印设备",Toast.LENGTH_LONG).show();
            txt_log.setText("提示信息：没有找到打印设备,请检查后重试");

        }else{

            // Each query runs only if the previous answer passed, so flagStatus records how far
            // the checks got: 1 no jam, 2 cover closed, 3 paper loaded. Only 3 is acted on below.
            String strExcep  = setPRINTER_Usb.receive_Status_FeedBack("");
            if(strExcep.equals("NOJAM")){
                flagStatus = 1;
                //再检查是否打开上盖
                strExcep  = setPRINTER_Usb.receive_Status_FeedBack("COVER");
                if(strExcep.equals("CLOSE")){
                    flagStatus = 2;
                    //再检查是否装纸
                    strExcep  = setPRINTER_Usb.receive_Status_FeedBack("GAP");
                    if(strExcep.equals("PAPERIN")){
                        flagStatus = 3;
                    }
                }
            }
        }



        if(flagStatus == 3){ //可操作状态

            new AlertDialog.Builder(LableSetupLayout.this)
                    .setIcon(R.drawable.density)
                    .setTitle("")
                    .setSingleChoiceItems(data_densty,flag_Density[0], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Records the tapped index only; nothing is sent until the positive
                            // button.
                            flag_Density[0] = i;

                        }
                    })
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            Log.e("", "");
                            // Opens and checks the link again at confirm time, since the printer
                            // can be unplugged while the dialog is open.
                            setPRINTER_Usb.openUsb();
                            if(!setPRINTER_Usb.getUsbStatus()){
                                Toast.makeText(LableSetupLayout.this,"没有找到打印设备",Toast.LENGTH_LONG).show();
                            }else{
                                // Index 0 to 7 is sent as the same density value; the default,
                                // reached only for an index outside 0 to 7, sends 3.
                                switch (flag_Density[0]) {
                                    case 0:
                                        Toast.makeText(LableSetupLayout.this, "0", Toast.LENGTH_LONG).show();
                                        ret_Densityflag[0] = setPRINTER_Usb.addSetDensity(0);
                                        break;
                                    case 1:
                                        Toast.makeText(LableSetupLayout.this, "1", Toast.LENGTH_LONG).show();
                                        ret_Densityflag[0] = setPRINTER_Usb.addSetDensity(1);
                                        break;
                                    case 2:
                                        Toast.makeText(LableSetupLayout.this, "2", Toast.LENGTH_LONG).show();
                                        ret_Densityflag[0] = setPRINTER_Usb.addSetDensity(2);
                                        break;
                                    case 3:
                                        Toast.makeText(LableSetupLayout.this, "3", Toast.LENGTH_LONG).show();
                                        ret_Densityflag[0] = setPRINTER_Usb.addSetDensity(3);
                                        break;
                                    case 4:
                                        Toast.makeText(LableSetupLayout.this, "4", Toast.LENGTH_LONG).show();
                                        ret_Densityflag[0] = setPRINTER_Usb.addSetDensity(4);
                                        break;
                                    case 5:
                                        Toast.makeText(LableSetupLayout.this, "5", Toast.LENGTH_LONG).show();
                                        ret_Densityflag[0] = setPRINTER_Usb.addSetDensity(5);
                                        break;
                                    case 6:
                                        Toast.makeText(LableSetupLayout.this, "6", Toast.LENGTH_LONG).show();
                                        ret_Densityflag[0] = setPRINTER_Usb.addSetDensity(6);
                                        break;
                                    case 7:
                                        Toast.makeText(LableSetupLayout.this, "7", Toast.LENGTH_LONG).show();
                                        ret_Densityflag[0] = setPRINTER_Usb.addSetDensity(7);
                                        break;
                                    default:
                                        Toast.makeText(LableSetupLayout.this, "", Toast.LENGTH_LONG).show();
                                        ret_Densityflag[0] = setPRINTER_Usb.addSetDensity(3);
                                        break;
                                }

                                // addSetDensity's result picks the toast: -1 gives the failure
                                // text, 1 the success text, and 0 or any other value its own
                                // toast.
                                switch (ret_Densityflag[0]) {
                                    case -1:
                                        Toast.makeText(LableSetupLayout.this, "浓度设置操作异常，无法设置", Toast.LENGTH_LONG).show();
                                        break;
                                    case 0:
                                        Toast.makeText(LableSetupLayout.this, "", Toast.LENGTH_LONG).show();
                                        break;
                                    case 1:
                                        Toast.makeText(LableSetupLayout.this, "浓度设置成功", Toast.LENGTH_LONG).show();
                                        break;
                                    default:
                                        Toast.makeText(LableSetupLayout.this, "", Toast.LENGTH_LONG).show();
                                        break;
                                }

                                //发送完设置命令后，要读一遍打印机信息，看是否设置完成，或操作成功
                                try{
                                    // Reading back resets flag_Density[0] and the density text to
                                    // what the printer reports, so the next dialog opens at the
                                    // value actually stored.
                                    readPrinterINFO();}
                                catch (IOException e){
                                    e.printStackTrace();
                                }

                            }
                            // Runs on both branches of the check and after readPrinterINFO, which
                            // opens the link but never closes it.
                            setPRINTER_Usb.closeUsb();

                        }

                    })
                    .setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Log.e("Cancel","");
                        }
                    })
                    .setView(dialog_view)
                    .create()
                    .show();

        }else{
            //弹窗提示，如何打印机未正确连接，或开上盖，或卡纸等问题，都提示
            new AlertDialog.Builder(LableSetupLayout.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("")
                    .setMessage("打印机已连接主机，正确装入纸张，并关闭打印头后方可进行设置操作！")

                    .setPositiveButton("", new DialogInterface.OnClickListener() {// 设置确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })

                    .setNegativeButton("", new DialogInterface.OnClickListener() {//设置取消按钮
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create().show();

        }
    }

    /**
     * Same gate and flow as displayDensity, for speeds 0 to 15 sent through addSetSpeed.
     */
    public void displaySpeed(){

        int flagStatus =0;


        //连接前先判断打印机的状态：无卡纸、端盖关、已装纸，满足上述才能执行后续的设置操作

        setPRINTER_Usb.openUsb();
        if(!setPRINTER_Usb.getUsbStatus()){
            Toast.makeText(this,"没有找到打印设备",Toast.LENGTH_LONG).show();
            txt_log.setText("提示信息：没有找到打印设备,请检查后重试");
        }else{
            // The same three-stage status check as in displayDensity; flagStatus must reach 3
            // before the chooser opens.
            String strExcep  = setPRINTER_Usb.receive_Status_FeedBack("");
            if(strExcep.equals("NOJAM")){
                flagStatus = 1;
                //再检查是否打开上盖
                strExcep  = setPRINTER_Usb.receive_Status_FeedBack("COVER");
                if(strExcep.equals("CLOSE")){
                    flagStatus = 2;
                    //再检查是否装纸
                    strExcep  = setPRINTER_Usb.receive_Status_FeedBack("GAP");
                    if(strExcep.equals("PAPERIN")){
                        flagStatus = 3;
                    }
                }
            }
        }



        if(flagStatus == 3){ //可操作状态

            new AlertDialog.Builder(LableSetupLayout.this)
                    .setIcon(R.drawable.speed)
                    .setTitle("")
                    .setSingleChoiceItems(data_speed,flag_Speed[0], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Records the tapped index only; the speed is sent from the positive
                            // button.
                            flag_Speed[0] = i;

                        }
                    })
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            Log.e("", "");
                            // Opens and checks the link again, because the printer may be gone by
                            // the time the user confirms.
                            setPRINTER_Usb.openUsb();
                            if(!setPRINTER_Usb.getUsbStatus()){
                                Toast.makeText(LableSetupLayout.this,"没有找到打印设备",Toast.LENGTH_LONG).show();
                            }else{
                                // Index 0 to 15 is sent as the same speed value; the default,
                                // reached only for an index outside that range, sends 6.
                                switch (flag_Speed[0]) {
                                    case 0:
                                        Toast.makeText(LableSetupLayout.this, "0", Toast.LENGTH_LONG).show();
                                        ret_Speedflag[0] = setPRINTER_Usb.addSetSpeed(0);
                                        break;
                                    case 1:
                                        Toast.makeText(LableSetupLayout.this, "1", Toast.LENGTH_LONG).show();
                                        ret_Speedflag[0] = setPRINTER_Usb.addSetSpeed(1);
                                        break;
                                    case 2:
                                        Toast.makeText(LableSetupLayout.this, "2", Toast.LENGTH_LONG).show();
                                        ret_Speedflag[0] = setPRINTER_Usb.addSetSpeed(2);
                                        break;
                                    case 3:
                                        Toast.makeText(LableSetupLayout.this, "3", Toast.LENGTH_LONG).show();
                                        ret_Speedflag[0] = setPRINTER_Usb.addSetSpeed(3);
                                        break;
                                    case 4:
                                        Toast.makeText(LableSetupLayout.this, "4", Toast.LENGTH_LONG).show();
                                        ret_Speedflag[0] = setPRINTER_Usb.addSetSpeed(4);
                                        break;
                                    case 5:
                                        Toast.makeText(LableSetupLayout.this, "5", Toast.LENGTH_LONG).show();
                                        ret_Speedflag[0] = setPRINTER_Usb.addSetSpeed(5);
                                        break;
                                    case 6:
                                        Toast.makeText(LableSetupLayout.this, "6", Toast.LENGTH_LONG).show();
                                        ret_Speedflag[0] = setPRINTER_Usb.addSetSpeed(6);
                                        break;
                                    case 7:
                                        Toast.makeText(LableSetupLayout.this, "7", Toast.LENGTH_LONG).show();
                                        ret_Speedflag[0] = setPRINTER_Usb.addSetSpeed(7);
                                        break;
                                    case 8:
                                        Toast.makeText(LableSetupLayout.this, "8", Toast.LENGTH_LONG).show();
                                        ret_Speedflag[0] = setPRINTER_Usb.addSetSpeed(8);
                                        break;
                                    case 9:
                                        Toast.makeText(LableSetupLayout.this, "9", Toast.LENGTH_LONG).show();
                                        ret_Speedflag[0] = setPRINTER_Usb.addSetSpeed(9);
                                        break;
                                    case 10:
                                        Toast.makeText(LableSetupLayout.this, "10", Toast.LENGTH_LONG).show();
                                        ret_Speedflag[0] = setPRINTER_Usb.addSetSpeed(10);
                                        break;
                                    case 11:
                                        Toast.makeText(LableSetupLayout.this, "11", Toast.LENGTH_LONG).show();
                                        ret_Speedflag[0] = setPRINTER_Usb.addSetSpeed(11);
                                        break;
                                    case 12:
                                        Toast.makeText(LableSetupLayout.this, "12", Toast.LENGTH_LONG).show();
                                        ret_Speedflag[0] = setPRINTER_Usb.addSetSpeed(12);
                                        break;
                                    case 13:
                                        Toast.makeText(LableSetupLayout.this, "13", Toast.LENGTH_LONG).show();
                                        ret_Speedflag[0] = setPRINTER_Usb.addSetSpeed(13);
                                        break;
                                    case 14:
                                        Toast.makeText(LableSetupLayout.this, "14", Toast.LENGTH_LONG).show();
                                        ret_Speedflag[0] = setPRINTER_Usb.addSetSpeed(14);
                                        break;
                                    case 15:
                                        Toast.makeText(LableSetupLayout.this, "15", Toast.LENGTH_LONG).show();
                                        ret_Speedflag[0] = setPRINTER_Usb.addSetSpeed(15);
                                        break;
                                    default:
                                        Toast.makeText(LableSetupLayout.this, "", Toast.LENGTH_LONG).show();
                                        ret_Speedflag[0] = setPRINTER_Usb.addSetSpeed(6);
                                        break;
                                }

                                // addSetSpeed's result picks the toast: -1 gives the failure text,
                                // 1 the success text, and other values their own toasts.
                                switch (ret_Speedflag[0]) {
                                    case -1:
                                        Toast.makeText(LableSetupLayout.this, "操作异常，速度无法设置", Toast.LENGTH_LONG).show();
                                        break;
                                    case 0:
                                        Toast.makeText(LableSetupLayout.this, "", Toast.LENGTH_LONG).show();
                                        break;
                                    case 1:
                                        Toast.makeText(LableSetupLayout.this, "速度设置成功", Toast.LENGTH_LONG).show();
                                        break;
                                    default:
                                        Toast.makeText(LableSetupLayout.this, "", Toast.LENGTH_LONG).show();
                                        break;
                                }

                                //发送完设置命令后，要读一遍打印机信息，看是否设置完成，或操作成功
                                try{
                                    // Refreshes the speed text and flag_Speed[0] from the printer
                                    // after the change.
                                    readPrinterINFO();}
                                catch (IOException e){
                                    e.printStackTrace();
                                }

                            }
                            // Closed after the read-back on both branches of the check.
                            setPRINTER_Usb.closeUsb();

                        }

                    })
                    .setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Log.e("Cancel","");
                        }
                    })
                    .setView(dialog_view)
                    .create()
                    .show();


        }else{
            //弹窗提示，如何打印机未正确连接，或开上盖，或卡纸等问题，都提示
            new AlertDialog.Builder(LableSetupLayout.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("")
                    .setMessage("打印机已连接主机，正确装入纸张，并关闭打印头后方可进行设置操作！")

                    .setPositiveButton("", new DialogInterface.OnClickListener() {// 设置确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })

                    .setNegativeButton("", new DialogInterface.OnClickListener() {//设置取消按钮
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create().show();

        }
    }

    /**
     * Same gate as displayDensity, but the chosen index becomes a raw byte in a command built
     * here, and the reply's first two characters pick the toast.
     */
    public void displayOffset(){

        int flagStatus =0;


        //连接前先判断打印机的状态：无卡纸、端盖关、已装纸，满足上述才能执行后续的设置操作

        setPRINTER_Usb.openUsb();
        if(!setPRINTER_Usb.getUsbStatus()){
            Toast.makeText(this,"没有找到打印设备",Toast.LENGTH_LONG).show();
            txt_log.setText("提示信息：没有找到打印设备,请检查后重试");

        }else{
            // The same jam, cover and paper sequence as the other choosers; flagStatus must reach
            // 3.
            String strExcep  = setPRINTER_Usb.receive_Status_FeedBack("");
            if(strExcep.equals("NOJAM")){
                flagStatus = 1;
                //再检查是否打开上盖
                strExcep  = setPRINTER_Usb.receive_Status_FeedBack("COVER");
                if(strExcep.equals("CLOSE")){
                    flagStatus = 2;
                    //再检查是否装纸
                    strExcep  = setPRINTER_Usb.receive_Status_FeedBack("GAP");
                    if(strExcep.equals("PAPERIN")){
                        flagStatus = 3;
                    }
                }
            }
        }



        if(flagStatus == 3){ //可操作状态

            new AlertDialog.Builder(LableSetupLayout.this)
                    .setIcon(R.drawable.offset)
                    .setTitle("")
                    .setSingleChoiceItems(data_offset,flag_Offset[0], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Records the tapped index only; the byte is chosen and sent from the
                            // positive button.
                            flag_Offset[0] = i;

                        }
                    })
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String str = null;
                            Log.e("", "");
                            setPRINTER_Usb.openUsb();
                            if(!setPRINTER_Usb.getUsbStatus()){
                                Toast.makeText(LableSetupLayout.this,"没有找到打印设备",Toast.LENGTH_LONG).show();
                            }else{
                                // The sent bytes rise in steps of 4, from 0x24 (36) to 0x40 (64).
                                // Divided by 8, as readPrinterINFO does, that is 4.5 to 8.0 in
                                // steps of 0.5, the same labels its switch maps back to indexes 0
                                // to 7; the default sends 0x28, which is index 1.
                                switch (flag_Offset[0]) {
                                    case 0:
                                        Toast.makeText(LableSetupLayout.this, "", Toast.LENGTH_LONG).show();
                                        ret_Offsetflag[0] = 0x24;
                                        break;
                                    case 1:
                                        Toast.makeText(LableSetupLayout.this, "", Toast.LENGTH_LONG).show();
                                        ret_Offsetflag[0] = 0x28;
                                        break;
                                    case 2:
                                        Toast.makeText(LableSetupLayout.this, "", Toast.LENGTH_LONG).show();
                                        ret_Offsetflag[0] = 0x2C;
                                        break;
                                    case 3:Toast.makeText(LableSetupLayout.this, "", Toast.LENGTH_LONG).show();
                                        ret_Offsetflag[0] = 0x30;
                                        break;
                                    case 4:Toast.makeText(LableSetupLayout.this, "", Toast.LENGTH_LONG).show();
                                        ret_Offsetflag[0] = 0x34;
                                        break;
                                    case 5:Toast.makeText(LableSetupLayout.this, "", Toast.LENGTH_LONG).show();
                                        ret_Offsetflag[0] = 0x38;
                                        break;
                                    case 6:Toast.makeText(LableSetupLayout.this, "", Toast.LENGTH_LONG).show();
                                        ret_Offsetflag[0] = 0x3C;
                                        break;
                                    case 7:Toast.makeText(LableSetupLayout.this, "", Toast.LENGTH_LONG).show();
                                        ret_Offsetflag[0] = 0x40;
                                        break;
                                    default:
                                        Toast.makeText(LableSetupLayout.this, "", Toast.LENGTH_LONG).show();
                                        ret_Offsetflag[0] = 0x28;
                                        break;
                                }

                                try {
                                    // The chosen byte is the last element; the trailing comma adds
                                    // no element, so the command is 7 bytes long.
                                    byte[] s = {0x1F, 0x30, (byte) 0x8B, 0x00, 0x00, 0x00, (byte)ret_Offsetflag[0], };
                                    setPRINTER_Usb.sendCommand(s, 100);
                                    byte[] ReadBack0 = setPRINTER_Usb.readCommand(1000);
                                    str = new String(ReadBack0, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // Bounded by the reply length, so short replies do not throw here.
                                String str2 = str.substring(0, Math.min(2, str.length()));
                                if (str2.equals("")){
                                    Toast.makeText(LableSetupLayout.this,"", Toast.LENGTH_LONG).show(); }
                                else if(str2.equals("")){
                                    Toast.makeText(LableSetupLayout.this,"偏移量设置成功", Toast.LENGTH_LONG).show();
                                }else {
                                    Toast.makeText(LableSetupLayout.this,"", Toast.LENGTH_LONG).show();
                                }

                                try{
                                    // The read-back also recomputes flag_Offset[0] from the
                                    // printer's reported offset.
                                    readPrinterINFO();}
                                catch (IOException e){
                                    e.printStackTrace();
                                }

                            }
                            // Closed after the read-back, whether or not the printer was found at
                            // confirm time.
                            setPRINTER_Usb.closeUsb();

                        }

                    })
                    .setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Log.e("Cancel","");
                        }
                    })
                    .setView(dialog_view)
                    .create()
                    .show();

        }else{
            //弹窗提示，如何打印机未正确连接，或开上盖，或卡纸等问题，都提示
            new AlertDialog.Builder(LableSetupLayout.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("")
                    .setMessage("打印机已连接主机，正确装入纸张，并关闭打印头后方可进行设置操作！")

                    .setPositiveButton("", new DialogInterface.OnClickListener() {// 设置确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })

                    .setNegativeButton("", new DialogInterface.OnClickListener() {//设置取消按钮
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create().show();

        }
    }

    /**
     * Queries model, firmware version, density, speed, print type and offset one after another,
     * each as a send followed by a read with argument 500, so every reply is taken before the next
     * query. The replies are accumulated into Info, shown in txt_log. Density, speed and offset
     * also update their text views and the preselected dialog indexes. The link is opened here and
     * never closed; the caller closes it if at all.
     */
    public void readPrinterINFO() throws IOException{

        String str1 = null;
        String Info = "当前打印机相关内部参数信息：\n";
        byte[] READ_M = {};
        byte[] off_M = {};
        byte[] READ_n = {};
        byte[] READ_s = {};
        byte[] READ_sw = {};
        byte[] READ_p ={};
        byte[] READ_fx = {};
        byte[] Remp80M0 = {};
        try{
            Log.i(TAG,"开始查找设备并打开USB设置");
            txt_log.setText("开始查找设备并打开USB设置");
            // A thrown openUsb is only logged; getUsbStatus below still decides whether to query.
            setPRINTER_Usb.openUsb();

        }catch (Exception e){
            e.printStackTrace();
        }
        if(!setPRINTER_Usb.getUsbStatus()){
            String txt = "获取打印机相关信息时，发现连接设备断开，请排查后获取。";
            txt_log.setText(txt);

        }else {
            /**型号**/
            setPRINTER_Usb.sendCommand(off_M, 100);
            // off_M goes out before the model query READ_M, and only the reply read after both is
            // used.
            setPRINTER_Usb.sendCommand(READ_M, 100);
            byte[] ReadBack = setPRINTER_Usb.readCommand(500);

            try{
                str1 = new String(ReadBack,"UTF-8");
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }

            txt_log.setText(Info +""+str1);
            // The model text replaces the old contents, and the version reply is appended to it
            // below.
            txt_ModelVER.setText("".trim()+str1);

            Info = Info+""+str1;
            //查询版本号
            setPRINTER_Usb.sendCommand(READ_sw, 100);
            ReadBack = setPRINTER_Usb.readCommand(500);

            try{
                str1 = new String(ReadBack,"UTF-8");
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
            // Info grows step by step, and txt_log is reset to the whole text after each query.
            Info = Info+""+str1;
            txt_log.setText(Info);
            txt_ModelVER.append("".trim()+str1);

            //查询打印浓度
            setPRINTER_Usb.sendCommand(READ_n, 100);
            ReadBack = setPRINTER_Usb.readCommand(500);
            // Logs the raw reply decoded as UTF-8; the decoded str1 below is also only logged, and
            // the value used is the first byte.
            Log.i(TAG, "接收到ReadBack数据：readback[]"+new String(ReadBack, StandardCharsets.UTF_8));

            try{
                str1 = new String(ReadBack,"UTF-8");
                Log.i(TAG, "接收到ReadBack数据：str1"+str1);
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }

            // Uses the first reply byte as a signed number: a byte of 5 shows 5 and preselects
            // index 5, while a value above 7 is shown but leaves flag_Density[0] unchanged.
            int dn = ReadBack[0];
            if(dn <= 7){
                flag_Density[0] = dn;
            }
            String str_dn = String.valueOf(dn);
            tet_DensityNum.setText(str_dn);
            Log.i(TAG, "接收到ReadBack数据：dn:"+str_dn);

            Info = Info+""+str_dn+"\n";
            txt_log.setText(Info);

            //查询打印速度
            setPRINTER_Usb.sendCommand(READ_s, 100);
            ReadBack = setPRINTER_Usb.readCommand(500);

            try{
                str1 = new String(ReadBack,"UTF-8");
                Log.i(TAG, "接收到ReadBack数据：str1"+str1);}catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }


            //由于有可能速度设置为15，所以要读出该参数并正确显示在文本框内就要时整个数值，而非个位数;读出时只关系打印机返回[0]个字节的值
            int sp = ReadBack[0];if(sp <= 15){
                // A value above 15 is shown in the text view but leaves the preselected speed
                // index as it was.
                flag_Speed[0] = sp;
            }


            String str_sp = String.valueOf(sp);
            tet_SpeedNum.setText(str_sp);
            Info =Info +""+ str_sp+"\n";
            txt_log.setText(Info);

            //查询打印类型
            setPRINTER_Usb.sendCommand(READ_p, 100);
            ReadBack = setPRINTER_Usb.readCommand(500);

            try{
                str1 = new String(ReadBack,"UTF-8");
                Log.i(TAG, "接收到ReadBack数据：str1"+str1);}catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
            String str_p="";
            // Only the first byte of the reply is examined to choose the type text.
            int p = ReadBack[0];
            switch(p){
                case 0x40:
                    str_p ="";
                    break;
                case 0x20:
                    str_p ="";
                    break;
                case 0x10:
                    str_p ="";
                    break;
                default:
                    str_p ="";
            }

            Info = Info +""+ str_p;
            txt_log.setText(Info);


            //查询偏移量
            setPRINTER_Usb.sendCommand(READ_fx, 100);
            ReadBack = setPRINTER_Usb.readCommand(500);

            try{
                str1 = new String(ReadBack,"UTF-8");
                Log.i(TAG, "接收到ReadBack数据：str1"+str1);}catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
            if (ReadBack.length < 4) {      // the reply holds no offset
                // Returning here skips the offset text and flag update, so txt_WalkNum and
                // flag_Offset[0] keep their earlier values.
                return;
            }
            // Bytes are combined big-endian without masking, so a byte of 0x80 or more counts as
            // negative. The result is divided by 8: bytes 00 00 00 28 give 40 / 8 = 5.0.
            double m1 = 0F, m2 = 0F, m3 = 0F, m4 = 0F,mm = 0F;

            m1 = ReadBack[0] * 256 * 256 * 256;
            m2 = ReadBack[1] * 256 * 256;
            m3 = ReadBack[2] * 256;
            m4 = ReadBack[3];
            mm = (m1 + m2 + m3 + m4) / 8.0 ;
            String str_offset = String.format("", mm);
            Info = Info +""+ str_offset+"";
            txt_log.setText(Info);
            txt_WalkNum.setText(str_offset) ;

            Log.i(TAG, ""+ str_offset);

            // Maps the offset text back to its option in data_offset, 4.5 to 8.0 in 0.5 steps as
            // indexes 0 to 7; any other text selects index 1.
            switch (str_offset) {
                case "4.5":flag_Offset[0] = 0;
                    break;
                case "5.0":flag_Offset[0] = 1;
                    break;
                case "5.5":flag_Offset[0] = 2;
                    break;
                case "6.0":flag_Offset[0] = 3;
                    break;
                case "6.5":flag_Offset[0] = 4;
                    break;
                case "7.0":flag_Offset[0] = 5;
                    break;
                case "7.5":flag_Offset[0] = 6;
                    break;
                case "8.0":flag_Offset[0] = 7;
                    break;
                default:
                    flag_Offset[0] = 1;
                    break;
            }
            Log.i(TAG, "当前Offset选项flag_Offset[0]:"+String.valueOf(flag_Offset[0]));

        }
    }//end readPrinterINFO()

    /**
     * Restore defaults: sends NO_fankui and then Study, reads the reply, and picks a toast from
     * its first two characters. Everything sits inside a catch-all, so failures only print a stack
     * trace.
     */
    public void iniPrinter() {

        byte[] NO_fankui = {};
        //打开USB连接
        try{
            setPRINTER_Usb.openUsb();
            Log.i(TAG,"");
            //判断打印机是否连接
            if (!setPRINTER_Usb.getUsbStatus()) {
                Toast.makeText(this, "没有找到打印设备", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "打印机正在进行恢复默认值", Toast.LENGTH_SHORT).show();
                setPRINTER_Usb.sendCommand(NO_fankui, 1000);
                byte[] Study = {};
                setPRINTER_Usb.sendCommand(Study, 100);

                byte[] ReadBack = setPRINTER_Usb.readCommand(1000);

                String str = null;

                try {
                    str = new String(ReadBack, "UTF-8");


                    // Unlike the other reply checks, this substring has no Math.min bound. A reply
                    // shorter than two characters throws StringIndexOutOfBoundsException, which
                    // the outer catch absorbs, and the log line below is then skipped.
                    String str2 = str.substring(0, 2);
                    if (str2.equals("")) {
                        Toast.makeText(this, "", Toast.LENGTH_LONG).show();
                    } else if (str2.equals("")) {
                        Toast.makeText(this, "恢复默认值成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "", Toast.LENGTH_LONG).show();
                    }


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Logs the whole decoded reply; it runs only when decoding and the prefix check
                // did not throw.
                Log.i(TAG, "" + str);
            }

        }catch (Exception e){
            e.printStackTrace();
        }



    }//end iniPrinter()




    /**
     * Reacts to the label-mode radio group. radioAuto sends the auto-mode command through doSetAd;
     * any other id, including -1 when the group is cleared, sends manual mode through doSetFi.
     */
    class radioGroupLabOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            if (checkedId == R.id.radioAuto)
            {
                Toast.makeText(LableSetupLayout.this, "选择了：自动模式", Toast.LENGTH_SHORT).show();
                try {
                    doSetAd();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                Toast.makeText(LableSetupLayout.this, "选择了：手动模式", Toast.LENGTH_SHORT).show();

                try {
                    doSetFi();

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reacts to the pickup radio group. radioPickUpON calls doSetPickUpOn; any other id, including
     * -1 when the group is cleared, calls doSetPickUpOff.
     */
    class radioGroupPicOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            if (checkedId == R.id.radioPickUpON)
            {
                Toast.makeText(LableSetupLayout.this, "选择了：打开传感器", Toast.LENGTH_SHORT).show();
                try {
                    doSetPickUpOn();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                Toast.makeText(LableSetupLayout.this, "", Toast.LENGTH_SHORT).show();

                try {
                    doSetPickUpOff();

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Reads logcat output line by line, with the filter set to info level for one tag and silent
     * for every other tag. When a line contains the test text past its first character, the thread
     * turns into a Looper thread and blocks in the loop.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            try {
                Process mLogcatProc = null;
                // Passing an argument array to exec hands the filter spec to logcat as a single
                // argument, so the space inside it is not split again.
                mLogcatProc = Runtime.getRuntime().exec(new String[] {"logcat", "Mytest:I *:S" });

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(mLogcatProc.getInputStream()));

                String line;
                while ((line = reader.readLine()) != null) {

                    // indexOf > 0 rather than >= 0 ignores a match at the very start of the line;
                    // logcat lines start with a priority and tag prefix, so the message text comes
                    // later.
                    if (line.indexOf("this is a test") > 0) {
                        Looper.prepare();
                        // Looper.loop does not return until the looper quits, so reading logcat
                        // stops at the first matching line.
                        Looper.loop();// 进入loop中的消息循环
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
