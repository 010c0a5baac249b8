package com.example.stubs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN for the USB label printer (a device, not rebuilt). attach() puts a printer-class USB
 * device on the UsbManager with permission granted; ShadowPrinterConnection hands it every bulk
 * transfer. It keeps its state, answers the app's commands and the firmware-update talk, keeps what
 * it was sent, and turns printed raster bands back into label images.
 */
public class StubUsbPrinter {
    /** Answer to a command it does not know, and to each read after it until the next command. */
    static final byte[] ERROR = {'E', 'R', 0, 0};
    /** Settings (1F 30 code 00 00 00 value): the largest value each known code takes. */
    public static final int DENSITY = 0x8C, SPEED = 0x8D, OFFSET = 0x8B, LEARN = 0x8E;
    private static final Map<Integer, Integer> MAX_VALUE = new HashMap<>();

    static {
        MAX_VALUE.put(DENSITY, 7);
        MAX_VALUE.put(SPEED, 15);
        MAX_VALUE.put(OFFSET, 0xFF);
        MAX_VALUE.put(LEARN, 1);
    }

    static StubUsbPrinter attached;

    /** Firmware versions, answered to queries 0x11..0x14. */
    public byte product = 0x01, hardware = 0x0A, software = 0x02, tool = 0x01;
    public boolean coverOpen, paperOut, jammed;
    public final Map<Integer, Integer> settings = new HashMap<>();
    public final List<byte[]> received = new ArrayList<>();
    public final List<Bitmap> labels = new ArrayList<>();
    public int labelsLearned;
    /** Firmware as written: header, info, and data packets by index. */
    public byte[] header, info;
    public final Map<Integer, byte[]> data = new HashMap<>();
    public boolean checked;
    /** A firmware step (0x80 erase, 0x81..0x83 packets, 0x84 check) it refuses, as a failing flash does: ~cmd, 0xE1. */
    public int refuses;
    /** Answers nothing, as a printer that stopped responding. */
    public boolean silent;
    /** Its interface is held elsewhere, so claiming it fails. */
    public boolean busy;

    private final List<byte[]> bands = new ArrayList<>();
    private byte[] reply;
    private boolean replyStays;

    /** Attaches a printer with the given ids to the UsbManager, its use permitted. */
    public static StubUsbPrinter attach(Context context, int vendorId, int productId) {
        UsbEndpoint in = new UsbEndpoint(0x81, 0x02, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, 0x02, 64, 0);
        UsbInterface printer = new UsbInterface(0, 0, "printer", 7, 1, 2);
        printer.setEndpoints(new UsbEndpoint[]{in, out});
        UsbConfiguration config = new UsbConfiguration(1, "label printer", 0x80, 50);
        config.setInterfaces(new UsbInterface[]{printer});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0,
                "stand-in", "label printer", "1.0", new UsbConfiguration[]{config}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        attached = new StubUsbPrinter();
        return attached;
    }

    /** The commands it received that start with these bytes. */
    public List<byte[]> receivedStartingWith(int... start) {
        List<byte[]> found = new ArrayList<>();
        for (byte[] cmd : received) {
            boolean match = cmd.length >= start.length;
            for (int i = 0; match && i < start.length; i++) {
                match = (cmd[i] & 0xFF) == start[i];
            }
            if (match) {
                found.add(cmd);
            }
        }
        return found;
    }

    synchronized void write(byte[] cmd) {
        received.add(cmd);
        reply = null;
        replyStays = false;
        int c = cmd.length == 0 ? -1 : cmd[0] & 0xFF;
        if (c >= 0x80 && c == refuses && (cmd.length > 1 || c == 0x80 || c == 0x84)) {
            answer((byte) ~c, (byte) 0xE1);
        } else if (cmd.length == 1 && c >= 0x11 && c <= 0x14) {
            byte[] versions = {product, hardware, software, tool};
            answer((byte) (0xEE - (c - 0x11)), versions[c - 0x11], (byte) 0xE0);
        } else if (cmd.length == 1 && (c == 0x80 || c == 0x84)) {
            if (c == 0x80) {
                header = info = null;
                data.clear();
            } else {
                checked = header != null && info != null && !data.isEmpty();
            }
            if (c == 0x80 || checked) {
                answer((byte) ~c, (byte) 0xE0);
            } else {
                fail();
            }
        } else if (cmd.length == 1 && c >= 0x81 && c <= 0x83) {
            // the packet of that kind comes next
        } else if (cmd.length > 1 && c >= 0x81 && c <= 0x83) {
            packet(cmd);
        } else if (cmd.length == 3 && c == 0x10 && cmd[1] == 0x04) {
            status(cmd[2]);
        } else if (cmd.length == 7 && c == 0x1F && cmd[1] == 0x30) {
            setting(cmd[2] & 0xFF, cmd[6] & 0xFF);
        } else if (cmd.length > 8 && c == 0x1D && cmd[1] == 0x76 && cmd[2] == 0x30) {
            int rowBytes = (cmd[4] & 0xFF) | (cmd[5] & 0xFF) << 8;
            int rows = (cmd[6] & 0xFF) | (cmd[7] & 0xFF) << 8;
            if (cmd.length == 8 + rowBytes * rows) {
                bands.add(cmd);
            } else {
                fail();
            }
        } else if (cmd.length == 2 && c == 0x1D && cmd[1] == 0x0C) {
            if (!bands.isEmpty()) {
                labels.add(label());
                bands.clear();
            }
        } else {
            fail();
        }
    }

    /** Copies the pending answer into buffer; -1 (nothing came) when there is none. */
    synchronized int read(byte[] buffer, int offset, int length) {
        if (reply == null || silent) {
            return -1;
        }
        int n = Math.min(length, reply.length);
        System.arraycopy(reply, 0, buffer, offset, n);
        if (!replyStays) {
            reply = null;
        }
        return n;
    }

    private void answer(byte... bytes) {
        reply = bytes;
    }

    private void fail() {
        reply = ERROR;
        replyStays = true;
    }

    // cmd, index (2 bytes), length (0 means 256), data, XOR of all before it
    private void packet(byte[] p) {
        int length = p[3] == 0 ? 256 : p[3] & 0xFF;
        byte xor = 0;
        for (int i = 0; i < p.length - 1; i++) {
            xor ^= p[i];
        }
        if (p.length != length + 5 || xor != p[p.length - 1]) {
            fail();
            return;
        }
        byte[] body = Arrays.copyOfRange(p, 4, 4 + length);
        int cmd = p[0] & 0xFF;
        if (cmd == 0x81) {
            header = body;
        } else if (cmd == 0x82) {
            info = body;
        } else {
            data.put((p[1] & 0xFF) << 8 | (p[2] & 0xFF), body);
        }
        answer((byte) ~cmd, (byte) 0xE0);
    }

    // DLE EOT n: bits 1 and 4 always set; 2 = cover, 3 = jam, 4 = paper
    private void status(int n) {
        int bits = 0x12;
        if (n == 2 && coverOpen || n == 3 && jammed) {
            bits |= 0x04;
        } else if (n == 4 && paperOut) {
            bits |= 0x60;
        } else if (n < 1 || n > 4) {
            fail();
            return;
        }
        answer((byte) bits);
    }

    private void setting(int code, int value) {
        Integer max = MAX_VALUE.get(code);
        if (max == null || value > max) {
            answer((byte) 'E', (byte) 'R');
            return;
        }
        if (code == LEARN) {
            labelsLearned++;
        } else {
            settings.put(code, value);
        }
        answer((byte) 'O', (byte) 'K');
    }

    // stacks the raster bands of one label into an image: a set bit is a black dot
    private Bitmap label() {
        int width = 0, height = 0;
        for (byte[] band : bands) {
            width = Math.max(width, ((band[4] & 0xFF) | (band[5] & 0xFF) << 8) * 8);
            height += (band[6] & 0xFF) | (band[7] & 0xFF) << 8;
        }
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int top = 0;
        for (byte[] band : bands) {
            int rowBytes = (band[4] & 0xFF) | (band[5] & 0xFF) << 8;
            int rows = (band[6] & 0xFF) | (band[7] & 0xFF) << 8;
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < rowBytes * 8; x++) {
                    boolean black = (band[8 + y * rowBytes + x / 8] & (0x80 >> (x % 8))) != 0;
                    image.setPixel(x, top + y, black ? Color.BLACK : Color.WHITE);
                }
            }
            top += rows;
        }
        return image;
    }
}
