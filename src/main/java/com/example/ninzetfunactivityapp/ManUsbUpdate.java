/*
 * Finds a USB printer matching one of four fixed vendor and product id pairs, opens it and
 * exchanges raw bytes with it over bulk endpoints. The constructor registers mUsbReceiver for the
 * permission broadcast; Openusb then either asks for permission, with the answer arriving later in
 * mUsbReceiver, or calls setDevice directly. setDevice picks a printer-class interface that has a
 * bulk OUT endpoint, also takes a bulk IN endpoint, opens and claims it, and reports the outcome
 * to the activity's handler with message codes 97, 98 or 99. sendCommand and readCommand need that
 * open connection, and both lock on this object so a write and a read never overlap.
 */
package com.example.ninzetfunactivityapp;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;

public class ManUsbUpdate {
    /**
     * Set by setDevice to the examined device's product and vendor ids in decimal, so 0x0621
     * becomes "1569".
     */
    public String mUsbPID = null;
    public String mUsbVID = null;
    /**USB权限请求的PendingIntent*/
    private static PendingIntent mPermissionIntent = null;
    /**接收USB的广播Action指令*/
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private static final String TAG = "UsbAdmin";
    /**生成UsbManager、UsbDevice。UsbDeviceConnection对象，准备完成通讯基础，其它类作为另外的别的用途*/
    private UsbManager mUsbManager;
    /**
     * Device last accepted by setDevice, or cleared by the receiver; GetUsbStatus uses it to tell
     * no device apart from a device that was not opened.
     */
    private UsbDevice mDevice;
    /**
     * Non-null only while a claimed connection is open; sendCommand and readCommand check it
     * before each transfer.
     */
    private UsbDeviceConnection mConnection;
    /**
     * mUsbEpOut and mUsbEpIn are bulk endpoints of the claimed interface; with no IN endpoint
     * found, readCommand works with a zero-length buffer.
     */
    private UsbEndpoint mUsbEpOut;
    private UsbEndpoint mUsbEpIn;
    /**
     * Receives status Message objects through its handler field.
     */
    private LableDownManLayout activity = null;

    /** 构造函数，初始化各种东西
     */
    public ManUsbUpdate(LableDownManLayout context){
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The broadcast carries the action string that the filter below matches, so the system's
        // permission reply reaches mUsbReceiver.
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        context.registerReceiver(mUsbReceiver, filter);
        activity = context;
    }


    /**USB权限请求的意图中回调监听的方法，用户通过确认或者取消获取数据*/
    final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        // A grant with a device leads to setDevice; a grant without one drops any open connection
        // and clears mDevice; a denial is only logged.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks the receiver object, not the ManUsbUpdate instance that sendCommand and
                // readCommand lock on.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if(device != null){
                            setDevice(device);
                        }else{
                            Closeusb();
                            mDevice = device;
                        }
                    }
                    else {
                        Log.d(TAG, "permission denied for device " + device);
                    }
                }
            }
        }
    };

    /**对USB设备进行初始化*/
    private void setDevice(UsbDevice device) {
        // A null device returns at once without sending any message.
        if (device != null) {
            UsbEndpoint ep = null ;
            int i;
            int j;

            int InterfaceCount = device.getInterfaceCount();
            UsbInterface iface = null;
            Log.i(TAG,"1----注意观察升级的时候有没有再次到这里----iniUSB启动");
            // Only the four id pairs Openusb also accepts are set up; any other device gets
            // message 97 reporting the wrong model.
            if(device != null && (device.getProductId() == 0x0621 && device.getVendorId() == 0x28e9 || device.getProductId() == 0x0122 && device.getVendorId() == 0x09c6 || device.getProductId() == 0x0222 && device.getVendorId() == 0x09c6 || device.getProductId() == 0x55aa && device.getVendorId() == 0x19f5)){
                mUsbPID = String.valueOf(device.getProductId());
                mUsbVID = String.valueOf(device.getVendorId());
                mDevice = device;
                // Searches interfaces in order for a printer-class one with a bulk OUT endpoint;
                // the inner break leaves i below the endpoint count, the outer check then breaks
                // too, so j, iface and ep end up pointing at the chosen interface and its OUT
                // endpoint.
                for (j = 0; j < InterfaceCount; j++) {
                    iface = device.getInterface(j);
                    Log.i(TAG,"接口是:" + j + "类是:" + iface.getInterfaceClass());
                    if (iface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                        int UsbEndpointCount = iface.getEndpointCount();
                        for (i = 0; i < UsbEndpointCount; i++) {
                            ep = iface.getEndpoint(i);
                            Log.i(TAG,"端点是:" + i + "方向是:" + ep.getDirection() + "类型是:" + ep.getType());
                            if (ep.getDirection() == UsbConstants.USB_DIR_OUT && ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                Log.i(TAG,"接口是:" + j + "端点是:" + i);
                                break;
                            }
                        }
                        if (i != UsbEndpointCount){
                            break;
                        }
                    }
                }
                // j equal to the count means no interface qualified, for example a printer-class
                // interface with only IN endpoints; code 97 is sent and nothing is opened, though
                // mDevice is already set.
                if (j==InterfaceCount) {
                    Log.i(TAG,"没有打印机接口");
                    Message msg =new Message();
                    msg.what=97;
                    msg.obj= "没有打印机接口";
                    activity.handler.sendMessage(msg);
                    return;
                }
                if( mDevice != null && ((mDevice.getProductId() == 0x0621 &&
                    mDevice.getVendorId() == 0x28e9)
                    || (mDevice.getProductId() == 0x0122 &&
                    mDevice.getVendorId() == 0x09c6)
                    ||(mDevice.getProductId() == 0x0222 &&
                    mDevice.getVendorId() == 0x09c6)
                    || (mDevice.getProductId() == 0x55aa &&
                    mDevice.getVendorId() == 0x19f5)
                )){
                    if(iface!=null){
                        mUsbEpOut = ep;
                        // Takes the last bulk IN endpoint of the same interface; if there is none,
                        // mUsbEpIn keeps whatever value it held before.
                        for (i = 0; i < iface.getEndpointCount(); i++) {
                            if (iface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN && iface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                mUsbEpIn = iface.getEndpoint(i);
                            }
                        }
                    }

                    /**当设备不会请求获取权限时，进行正常的设备连接*/
                    if (device != null){
                        // Closes any earlier connection first, so at most one connection stays
                        // open once this device is opened.
                        Closeusb();
                        UsbDeviceConnection connection = mUsbManager.openDevice(device);
                        // Passing true forces a kernel driver off the interface; success stores
                        // the connection and sends 99, otherwise the connection is closed and 98
                        // sent.
                        if (connection != null && connection.claimInterface(iface, true)) {
                            Log.i(TAG, "打开成功！ ");
                            mConnection = connection;
                            // USB已经打开
                            Message msg =new Message();
                            msg.what=99;
                            msg.obj="打开成功";
                            activity.handler.sendMessage(msg);
                        }
                        else {
                            if (connection != null) {
                                connection.close();
                            }
                            mConnection = null;
                            Message msg =new Message();
                            msg.what=98;
                            msg.obj= "打开失败";
                            activity.handler.sendMessage(msg);
                            Log.i(TAG, "打开失败！ ");
                        }
                    }
                }else{//不是指定打印机品牌
                    mUsbPID = String.valueOf(device.getProductId());
                    mUsbVID = String.valueOf(device.getVendorId());
                    Log.i(TAG,"不是指定打印机品牌");
                    Message msg =new Message();
                    msg.what=97;
                    msg.obj= "打印机型号不对";
                    activity.handler.sendMessage(msg);
                }
            }else{
                mUsbPID = String.valueOf(device.getProductId());
                mUsbVID = String.valueOf(device.getVendorId());

                Log.i(TAG,"不是指定打印机品牌");
                Message msg =new Message();
                msg.what=97;
                msg.obj= "打印机型号不对";
                activity.handler.sendMessage(msg);
            }
            return;
        }
    }

    /**遍历USB口，对相应的USB打印设备授权和初始化*/
    public void Openusb(){
        // Each matching device is handled on its own, so with two printers attached the one set up
        // last ends up in mDevice and mConnection.
        HashMap<String,UsbDevice> deviceHashMap= mUsbManager.getDeviceList();
        Collection<UsbDevice> usbDeviceList = deviceHashMap.values();//所有设备的list表
        if(deviceHashMap!=null){
            for (UsbDevice usbDevice : usbDeviceList) {
                if(usbDevice != null && ((usbDevice.getProductId() == 0x0621 &&
                    usbDevice.getVendorId() == 0x28e9)
                    || (usbDevice.getProductId() == 0x0122 &&
                    usbDevice.getVendorId() == 0x09c6)
                    || (usbDevice.getProductId() == 0x0222 &&
                    usbDevice.getVendorId() == 0x09c6)
                    || (usbDevice.getProductId() == 0x55aa &&
                    usbDevice.getVendorId() == 0x19f5)
                )){
                    // requestPermission returns at once; setDevice then runs only if permission is
                    // granted, through mUsbReceiver.
                    if(!mUsbManager.hasPermission(usbDevice)){
                        Log.i(TAG,"平台没有给权限，需要申请，如果没有弹窗提示，说明平台做了不弹窗设置");
                        mUsbManager.requestPermission(usbDevice, mPermissionIntent);
                        Log.i(TAG,"requestPermission已申请" + usbDevice);
                    }else{
                        Log.i(TAG,"有权限可以进行设置连接");
                        setDevice(usbDevice);
                    }
                }
            }
        }else{
            Log.i(TAG,"请连接USB");
        }
    }

    /**关闭USB连接*/
    public void Closeusb(){
        // Leaves mDevice and the endpoints in place, so GetUsbStatus afterwards reports the device
        // as not a printer.
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
    }

    /**USB打印机连接状态描述字符串*/
    public String GetUsbStatus(boolean Language) {
        // Language true selects Chinese text; a device without a connection covers both a missing
        // printer interface and a failed open.
        if (mDevice == null){
            if (Language)
                return "没有Usb设备！";
            else
                return "No Usb Device!";
        }
        else if (mConnection == null){//有设备没有打开连接
            if (Language)
                return "Usb设备不是打印机！";
            else
                return "Usb device is not a printer!";
        }else{
            if (Language)
                return "Usb打印机打开成功！";
            else
                return "Usb Printer Open success！";
        }
    }

    /**
     * True exactly while a connection is held.
     */
    public boolean GetUsbStatus(){
        if (mConnection == null) {
            return false;
        }
        return true;
    }
    /**发送及接收命令通讯函数*/
    public boolean sendCommand(byte[] Content,int timeout) {
        // b stays -1 when no connection is open, so the call returns false without sending;
        // otherwise b is the count bulkTransfer returns, negative on error or timeout.
        int b = -1;
        synchronized(this) {
            if (mConnection != null) {
                b = mConnection.bulkTransfer(mUsbEpOut, Content,Content.length, timeout);

            }
            boolean Result = true;
            if (b < 0) {
                Result = false;
                Log.i(TAG, "发送失败！ " + b);
            } else {
                Log.i(TAG, "发送" + b + "字节数据");
            }
            return Result;
        }
    }

    public byte[] readCommand(int timeout){
        // One buffer of the IN endpoint's maximum packet size, so each reply is cut to that
        // length.
        byte[] bytes = new byte[mUsbEpIn == null ? 0 : mUsbEpIn.getMaxPacketSize()];
        int b = -1;
        int count = 2;
        synchronized(this){
            // 最多尝试读取两次，读到数据即停止
            while(count-->0){
                if(mConnection != null){
                    b = mConnection.bulkTransfer(mUsbEpIn, bytes, bytes.length,timeout);
                }
                if( b < 0){
                    Log.i(TAG, "接收失败！ " + b);
                }else{
                    try {
                        Log.i(TAG, "接收" + b + "字节数据");
                        // Logs the whole buffer, including the zero bytes after the first b.
                        Log.i(TAG, "收到数据：" + new String(bytes, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        // A 5-byte reply comes back as a 5-byte copy; no connection, failure on both tries or an
        // empty reply all return the single byte 'W'.
        if(b > 0){
            byte[] returnBt = new byte[b];
            for (int i = 0; i < returnBt.length; i++) {
                returnBt[i] = bytes[i];
            }
            return returnBt;
        }else{
            byte[] returnBt = {(byte) 'W'};
            return returnBt;
        }

    }

}
