/*
 * Drives both firmware-upgrade pages, the upgrade-file checkers and the font-file framer against a
 * stub USB printer that is attached before each test. Each page test clicks buttons and then polls
 * the page's log through waitForLog. That helper idles the main looper until the completion text
 * or a failure appears, after which the test inspects what the stub recorded. The manual page
 * needs its steps in order: pick a file through the content chooser, connect, then upgrade. Test
 * files come from the bundled newdat.bin asset, copied into app storage and altered byte by byte
 * to make corrupt or mismatched variants.
 */
package com.example.ninzetfunactivityapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.cynorix.escsdk.FileDataManager;
import com.example.stubs.StubUsbPrinter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * Log suffix the pages print when an upgrade finishes; waitForLog stops on it, and several
     * tests assert the log ends with it.
     */
    private static final String DONE = "升级完成！\r\n";
    private Context app;
    private StubUsbPrinter printer;

    @Before
    public void attachPrinter() {
        app = RuntimeEnvironment.getApplication();
        // A fresh stub for each test, so its recorded packets, flags and refusals start empty;
        // tests set fields such as hardware or busy before opening a page.
        printer = StubUsbPrinter.attach(app, 0x09C6, 0x0122);
    }

    /**
     * Reads the whole asset into memory in 4 KB chunks; toByteArray returns a new array on each
     * call, so a test can alter its copy without touching other copies.
     */
    private byte[] shippedFile() throws IOException {
        try (InputStream in = app.getAssets().open("newdat.bin")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Creates or overwrites the named file in the app's files directory and returns it, so its
     * path or URI can be handed to the code under test.
     */
    private File write(String name, byte[] bytes) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Runs the main looper until the page's log ends with the completion text or a failure. */
    private static String waitForLog(Activity page) throws InterruptedException {
        TextView log = page.findViewById(R.id.txt_log);
        // At most 600 passes 50 ms apart, about 30 seconds in all; if neither ending appears, the
        // current log is returned so the caller's assertion prints it.
        for (int i = 0; i < 600; i++) {
            // Runs whatever the upgrade has posted to the main thread, so the log view is current
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            String text = log.getText().toString();
            if (text.endsWith(DONE) || text.contains("失败")) {
                return text;
            }
            Thread.sleep(50);
        }
        return log.getText().toString();
    }

    @Test
    public void autoPageUpgradesThePrinterWithTheShippedFile() throws Exception {
        LableDownLayout page = Robolectric.buildActivity(LableDownLayout.class).setup().get();
        assertArrayEquals(new byte[]{'W'}, page.mUsbUpdate.readCommand(10));     // nothing open yet
        page.findViewById(R.id.bt_autoupdate).performClick();

        String log = waitForLog(page);
        assertTrue(log, log.endsWith(DONE));
        // With 256-byte packets, the 600 bytes split into 256 + 256 + 88, which gives three
        // recorded packets.
        assertEquals(3, printer.data.size());              // 600 data bytes in 256-byte packets
        assertTrue(printer.checked);
    }

    @Test
    public void autoPageStopsWhenTheHardwareDiffers() throws Exception {
        // The shipped file expects hardware 0x0A, as the rule test below shows, so a reported 0x0B
        // fails the check before any data packet is sent.
        printer.hardware = 0x0B;
        LableDownLayout page = Robolectric.buildActivity(LableDownLayout.class).setup().get();
        page.findViewById(R.id.bt_autoupdate).performClick();

        assertTrue(waitForLog(page).endsWith("升级检查失败，硬件不匹配\n"));
        assertTrue(printer.data.isEmpty());
    }

    @Test
    public void upgradeStopsAtAStepThePrinterRefuses() throws Exception {
        String refused = "升级失败！---0Xffffffe1\n";
        for (int step : new int[]{0x83, 0x84}) {              // a data block, the check
            // The stub refuses the command for this step, once for each page.
            printer.refuses = step;
            LableDownLayout auto = Robolectric.buildActivity(LableDownLayout.class).setup().get();
            auto.findViewById(R.id.bt_autoupdate).performClick();
            assertTrue(waitForLog(auto).endsWith(refused));

            LableDownManLayout manual = Robolectric.buildActivity(LableDownManLayout.class).setup().get();
            // The manual page needs a picked, checked file and an open connection before it
            // upgrades.
            pick(manual, write("good.bin", shippedFile()));
            manual.findViewById(R.id.bt_connect).performClick();
            manual.findViewById(R.id.bt_upgrade).performClick();
            assertTrue(waitForLog(manual).endsWith(refused));
        }
        // Each of the two loop passes runs two upgrades. With 0x83 refused they stop at the data
        // block, so only the two 0x84 runs send a check.
        assertEquals(2, printer.receivedStartingWith(0x84).size());   // only the runs that reached the check
    }

    @Test
    public void bothPagesSayWhenThePrinterCannotBeOpened() {
        // Makes opening the printer fail on both pages.
        printer.busy = true;
        LableDownLayout auto = Robolectric.buildActivity(LableDownLayout.class).setup().get();
        auto.findViewById(R.id.bt_autoupdate).performClick();
        LableDownManLayout manual = Robolectric.buildActivity(LableDownManLayout.class).setup().get();
        manual.findViewById(R.id.bt_connect).performClick();
        // Runs the posted log updates before both logs are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The automatic page has already logged something before the failure line, while the
        // manual page's log holds only that line.
        assertTrue(((TextView) auto.findViewById(R.id.txt_log)).getText().toString().endsWith("\n打开失败\n"));
        assertEquals("打开失败\n", ((TextView) manual.findViewById(R.id.txt_log)).getText().toString());
    }

    private void pick(LableDownManLayout page, File file) {
        page.findViewById(R.id.bt_selectFile).performClick();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void manualPageRefusesACorruptFileAndUpgradesWithAGoodOne() throws Exception {
        // a printer whose bulk OUT endpoint comes first
        UsbInterface usb = app.getSystemService(UsbManager.class).getDeviceList().values().iterator().next().getInterface(0);
        // Swaps the two endpoints; the successful upgrade later in this test shows the page copes
        // with this order.
        usb.setEndpoints(new UsbEndpoint[]{usb.getEndpoint(1), usb.getEndpoint(0)});
        // A 40-byte file fails the manual checker with the checksum-error text.
        assertEquals("升级文件检查失败，文件校验错误！", new ManUpgradeFile(write("short.bin", new byte[40]).getPath()).CheckFile());
        byte[] corrupt = shippedFile();
        // XOR with 0x55 flips four bits of byte 100, which is enough for the check to reject the
        // file.
        corrupt[100] ^= 0x55;
        LableDownManLayout page = Robolectric.buildActivity(LableDownManLayout.class).setup().get();
        pick(page, write("corrupt.bin", corrupt));
        TextView status = page.findViewById(R.id.txt_selectStatus);
        assertTrue(status.getText().toString().contains("升级文件检查失败"));
        page.findViewById(R.id.bt_connect).performClick();
        // Connecting does not depend on the file check: the printer opens even though the chosen
        // file was rejected.
        assertEquals("Usb打印机打开成功！", ((TextView) page.findViewById(R.id.txt_connectflag)).getText().toString());
        page.findViewById(R.id.bt_upgrade).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Upgrading with a rejected file only logs a request to choose a passing file, and no
        // command starting with 0x11 reaches the printer.
        assertTrue(((TextView) page.findViewById(R.id.txt_log)).getText().toString().startsWith("请先选择检查通过的升级文件\n"));
        assertTrue(printer.receivedStartingWith(0x11).isEmpty());

        // A new pick replaces the rejected file; the status then starts with the file name,
        // followed by the pass text.
        pick(page, write("good.bin", shippedFile()));
        assertTrue(status.getText().toString().startsWith("good.bin\n升级文件检查通过"));
        page.findViewById(R.id.bt_upgrade).performClick();
        assertTrue(waitForLog(page).endsWith(DONE));
        assertEquals(3, printer.data.size());
    }

    @Test
    public void upgradeFileRuleForPrinter09C6_0122NeedsHardware0A() throws Exception {
        LableDownLayout page = Robolectric.buildActivity(LableDownLayout.class).setup().get();
        byte[] hardware0B = shippedFile();
        // Byte 1 holds the hardware value that is checked against the printer; the unmodified file
        // passes as the 0x0A case.
        hardware0B[1] = 0x0B;
        String path0B = write("0b.bin", hardware0B).getPath();
        String path0A = write("0a.bin", shippedFile()).getPath();

        assertTrue(new UpgradeFile(page, path0B).CheckFile().startsWith("升级文件检查通过"));   // no printer known yet
        // 2502 and 290 are 0x09C6 and 0x0122 in decimal, the numbers the stub was attached with.
        // Once they are set, the 0x0B file is rejected and the unmodified one passes.
        page.mUsbUpdate.mUsbPID = "290";
        page.mUsbUpdate.mUsbVID = "2502";
        assertEquals("升级文件检查失败，文件校验错误！", new UpgradeFile(page, path0B).CheckFile());
        assertTrue(new UpgradeFile(page, path0A).CheckFile().startsWith("升级文件检查通过"));
    }

    /**
     * Builds one font block: a 1C 7F marker, a 3-byte big-endian address, a 3-byte big-endian
     * length, then size payload bytes that cycle through 1 to 251.
     */
    private static byte[] block(int addr, int size) {
        byte[] b = new byte[8 + size];
        b[0] = 0x1C;
        b[1] = 0x7F;
        b[2] = (byte) (addr >> 16);
        b[3] = (byte) (addr >> 8);
        b[4] = (byte) addr;
        b[5] = (byte) (size >> 16);
        b[6] = (byte) (size >> 8);
        b[7] = (byte) size;
        for (int i = 0; i < size; i++) {
            b[8 + i] = (byte) (i % 251 + 1);
        }
        return b;
    }

    /**
     * Reads the 4-byte big-endian load address stored at offset 4100 of a 4112-byte frame.
     */
    private static int addressOf(byte[] frame) {
        return (frame[4100] & 0xFF) << 24 | (frame[4101] & 0xFF) << 16 | (frame[4102] & 0xFF) << 8 | (frame[4103] & 0xFF);
    }

    /**
     * Reads the 2-byte big-endian payload length at offset 4104.
     */
    private static int sizeOf(byte[] frame) {
        return (frame[4104] & 0xFF) << 8 | (frame[4105] & 0xFF);
    }

    @Test
    public void fontFileCutsBlocksIntoFrames() throws Exception {
        ByteArrayOutputStream font = new ByteArrayOutputStream();
        font.write(block(0x1100, 3940));                    // a first frame to the 4096 boundary, then 100 bytes
        font.write(block(0x3F00, 100));                     // ends before the boundary
        font.write(block(0x5000, 2 * 4096 + 50));           // three frames
        FontFile file = new FontFile(write("font.bin", font.toByteArray()).getPath());
        assertEquals("升级文件检查通过！", file.CheckFile());

        // Each row is address, payload length, and frame number within its block. 0x2000 − 0x1100
        // = 0xF00 = 3840 bytes fill the first frame, leaving 100 for a second. 0x3F00 + 100 stays
        // below 0x4000, so that block is one frame. The 8242 bytes at 0x5000 split into 4096, 4096
        // and 50.
        int[][] expected = {{0x1100, 3840, 1}, {0x2000, 100, 2}, {0x3F00, 100, 1}, {0x5000, 4096, 1}, {0x6000, 4096, 2}, {0x7000, 50, 3}};
        for (int[] e : expected) {
            byte[] frame = file.ReadNextData();
            assertEquals(4112, frame.length);
            assertEquals(e[0], addressOf(frame));
            assertEquals(e[1], sizeOf(frame));
            // Bytes 1 and 2 hold the frame number, big-endian, which restarts at 1 for each block.
            assertEquals(e[2], (frame[1] & 0xFF) << 8 | (frame[2] & 0xFF));
        }
        // Null once every frame has been read.
        assertNull(file.ReadNextData());
        // GetSize counts payload only: 3940 + 100 + 8242 = 12282, without the three 8-byte
        // headers.
        assertEquals("12282", file.GetSize());
        // Progress reaches 100 after the last frame.
        assertEquals(100, file.GetProcess());

        font.write(0x00);                                   // a stray byte where a block should start
        // The trailing byte is enough to make the whole check fail.
        assertFalse(new FontFile(write("bad.bin", font.toByteArray()).getPath()).CheckFile().contains("通过"));
    }

    @Test
    public void fileDataManagerReadsTheShippedAsset() throws Exception {
        byte[] shipped = shippedFile();
        char[] buf = new char[71680];
        // The returned count equals the asset's byte length, so the whole file fits this buffer.
        assertEquals(shipped.length, FileDataManager.readUpgradeAsset(app, buf));
        byte[] read = new byte[shipped.length];
        for (int i = 0; i < read.length; i++) {
            // Each char holds one byte of the file, so narrowing it back recovers the original
            // bytes.
            read[i] = (byte) buf[i];
        }
        assertArrayEquals(shipped, read);
        // getBytes encodes as UTF-8: 'a' stays 0x61, and U+00E9 becomes C3 A9.
        assertArrayEquals(new byte[]{'a', (byte) 0xC3, (byte) 0xA9}, FileDataManager.getBytes(new char[]{'a', 0xE9}));
    }
}
