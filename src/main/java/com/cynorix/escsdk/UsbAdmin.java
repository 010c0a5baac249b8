package com.cynorix.escsdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.Arrays;

/**
 * The label printer over USB: finds a supported printer's printer-class interface, opens it, and
 * talks to it over its bulk OUT and IN endpoints.
 */
public class UsbAdmin {
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private static final String TAG = "UsbAdmin";
    /** Vendor and product ids of the printers the app drives, as UsbUpdate accepts them. */
    private static final int[][] PRINTERS = {{0x28E9, 0x0621}, {0x09C6, 0x0122}, {0x09C6, 0x0222}, {0x19F9, 0x55A2}};

    /* The printer's commands, all here. */
    /** ESC/POS DLE EOT n, real-time status: n = 2 offline cause, 3 error cause, 4 paper sensor. */
    static final byte[] STATUS_COVER = {0x10, 0x04, 0x02};
    static final byte[] STATUS_ERROR = {0x10, 0x04, 0x03};
    static final byte[] STATUS_PAPER = {0x10, 0x04, 0x04};
    /** Bits of those status bytes: cover open (n = 2), mechanical error, a jam (n = 3), paper end (n = 4). */
    static final int BIT_COVER_OPEN = 0x04;
    static final int BIT_JAM = 0x04;
    static final int BITS_PAPER_END = 0x60;
    /** Settings, as the setup page sends the offset (code 0x8B): 1F 30 code 00 00 00 value, answered OK or ER. */
    static final byte SET_DENSITY = (byte) 0x8C;
    static final byte SET_SPEED = (byte) 0x8D;
    static final byte LEARN_LABEL = (byte) 0x8E;
    /** ESC/POS GS v 0 m xL xH yL yH: a raster image; GS FF: feed to the next label's start. */
    static final byte[] RASTER = {0x1D, 0x76, 0x30, 0x00};
    static final byte[] FEED_LABEL = {0x1D, 0x0C};
    /** One bulk transfer at most. */
    private static final int MAX_TRANSFER = 16384;

    private final Context mContext;
    private final UsbManager mUsbManager;
    private PendingIntent mPermissionIntent;
    private UsbDevice mDevice;
    private UsbInterface mInterface;
    private UsbDeviceConnection mConnection;
    private UsbEndpoint mUsbEpIn;
    private UsbEndpoint mUsbEpOut;

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && device != null) {
                    setDevice(device);
                } else {
                    Log.d(TAG, "permission denied for device " + device);
                }
            }
        }
    };

    public UsbAdmin(Context context) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    //注册USB权限广播并查找打印机
    public void portIni() {
        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
        mContext.registerReceiver(mUsbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
        openUsb();
    }

    //查找支持的打印机并打开；没有权限时申请权限
    public void openUsb() {
        if (mConnection != null) {
            return;
        }
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (!isPrinter(device)) {
                continue;
            }
            if (mUsbManager.hasPermission(device)) {
                setDevice(device);
            } else if (mPermissionIntent != null) {
                mUsbManager.requestPermission(device, mPermissionIntent);
            }
            return;
        }
        Log.i(TAG, "请连接USB打印机");
    }

    private static boolean isPrinter(UsbDevice device) {
        for (int[] ids : PRINTERS) {
            if (device.getVendorId() == ids[0] && device.getProductId() == ids[1]) {
                return true;
            }
        }
        return false;
    }

    //找到打印机类接口(0x07)的批量输入、输出端点并打开
    private void setDevice(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER) {
                continue;
            }
            UsbEndpoint in = null, out = null;
            for (int k = 0; k < intf.getEndpointCount(); k++) {
                UsbEndpoint ep = intf.getEndpoint(k);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        out = ep;
                    } else {
                        in = ep;
                    }
                }
            }
            if (in == null || out == null) {
                continue;
            }
            UsbDeviceConnection connection = mUsbManager.openDevice(device);
            if (connection != null && connection.claimInterface(intf, true)) {
                mDevice = device;
                mInterface = intf;
                mUsbEpIn = in;
                mUsbEpOut = out;
                mConnection = connection;
                Log.i(TAG, "打开成功！");
            } else {
                Log.i(TAG, "打开失败！");
            }
            return;
        }
        Log.i(TAG, "没有打印机接口");
    }

    public boolean getUsbStatus() {
        return mConnection != null;
    }

    public void closeUsb() {
        if (mConnection != null) {
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            mConnection = null;
        }
    }

    public synchronized boolean sendCommand(byte[] content, int timeout) {
        int len = -1;
        if (mConnection != null) {
            len = mConnection.bulkTransfer(mUsbEpOut, content, content.length, timeout);
        }
        Log.i(TAG, len < 0 ? "发送失败！" : "发送" + len + "字节数据");
        return len >= 0;
    }

    //读取打印机应答，读不到时返回 "W"
    public synchronized byte[] readCommand(int timeout) {
        int len = -1;
        if (mConnection != null) {
            byte[] data = new byte[mUsbEpIn.getMaxPacketSize()];
            for (int i = 0; i < 2 && len < 0; i++) {
                len = mConnection.bulkTransfer(mUsbEpIn, data, data.length, timeout);
            }
            if (len > 0) {
                return Arrays.copyOf(data, len);
            }
        }
        Log.i(TAG, "接收失败！");
        return new byte[]{87};
    }

    //标签学习
    public boolean lessonLabel() {
        return sendCommand(setting(LEARN_LABEL, 1), 1000);
    }

    /**
     * "" asks for a paper jam (NOJAM / JAM), "COVER" for the cover (CLOSE / OPEN), "GAP" for the
     * paper (PAPERIN / PAPEROUT); ERROR when the printer does not answer a status byte.
     */
    public String receive_Status_FeedBack(String what) {
        byte[] ask = STATUS_ERROR;
        int bits = BIT_JAM;
        String[] words = {"NOJAM", "JAM"};
        if ("COVER".equals(what)) {
            ask = STATUS_COVER;
            bits = BIT_COVER_OPEN;
            words = new String[]{"CLOSE", "OPEN"};
        } else if ("GAP".equals(what)) {
            ask = STATUS_PAPER;
            bits = BITS_PAPER_END;
            words = new String[]{"PAPERIN", "PAPEROUT"};
        }
        if (!sendCommand(ask, 1000)) {
            return "ERROR";
        }
        byte[] status = readCommand(1000);
        // A DLE EOT status byte has bits 1 and 4 set, bits 0 and 7 clear.
        if (status.length != 1 || (status[0] & 0x93) != 0x12) {
            return "ERROR";
        }
        return words[(status[0] & bits) == 0 ? 0 : 1];
    }

    /** @return 1 when the printer says OK, 0 when it refuses, -1 when nothing could be sent or read */
    public int addSetDensity(int density) {
        return setAndCheck(SET_DENSITY, density);
    }

    public int addSetSpeed(int speed) {
        return setAndCheck(SET_SPEED, speed);
    }

    private int setAndCheck(byte code, int value) {
        if (!sendCommand(setting(code, value), 1000)) {
            return -1;
        }
        byte[] answer = readCommand(1000);
        if (answer.length >= 2 && answer[0] == 'O' && answer[1] == 'K') {
            return 1;
        }
        if (answer.length >= 2 && answer[0] == 'E' && answer[1] == 'R') {
            return 0;
        }
        return -1;
    }

    private static byte[] setting(byte code, int value) {
        return new byte[]{0x1F, 0x30, code, 0x00, 0x00, 0x00, (byte) value};
    }

    /**
     * Prints bmp with its top-left corner at (x, y) dots: dark pixels print black. The image goes as
     * GS v 0 bands of rows, then the paper feeds to the next label.
     */
    public boolean addModifyTopLeftAbsPrtBmpOG(Bitmap bmp, int x, int y) {
        int width = x + bmp.getWidth();
        int height = y + bmp.getHeight();
        int rowBytes = (width + 7) / 8;
        int bandRows = Math.max(1, Math.min(0xFFFF, (MAX_TRANSFER - 8) / rowBytes));
        int[] pixels = new int[bmp.getWidth()];
        boolean sent = true;
        for (int top = 0; top < height && sent; top += bandRows) {
            int rows = Math.min(bandRows, height - top);
            byte[] cmd = Arrays.copyOf(RASTER, 8 + rowBytes * rows);
            cmd[4] = (byte) rowBytes;
            cmd[5] = (byte) (rowBytes >> 8);
            cmd[6] = (byte) rows;
            cmd[7] = (byte) (rows >> 8);
            for (int r = 0; r < rows; r++) {
                int row = top + r - y;
                if (row < 0) {
                    continue;
                }
                bmp.getPixels(pixels, 0, bmp.getWidth(), 0, row, bmp.getWidth(), 1);
                for (int c = 0; c < pixels.length; c++) {
                    if (isDark(pixels[c])) {
                        int dot = x + c;
                        cmd[8 + r * rowBytes + dot / 8] |= (byte) (0x80 >> (dot % 8));
                    }
                }
            }
            sent = sendCommand(cmd, 5000);
        }
        return sent && sendCommand(FEED_LABEL, 1000);
    }

    private static boolean isDark(int color) {
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return Color.alpha(color) >= 128 && luminance < 128;
    }
}
