/*
 * Exercises the label print page, the printer setup page and the USB admin class against a stub
 * printer, which is attached with the supported IDs before every test. Tests click buttons and
 * dialog items and run the main looper with idle(). They then compare what the stub recorded
 * (label bitmaps, stored settings, raw commands) with the text, toasts and dialogs the page shows.
 * Stub flags such as coverOpen, silent or jammed are set before or between steps to steer the
 * printer's answers. Toggling silent mid-test lets a test pick which exchange goes unanswered.
 */
package com.example.ninzetfunactivityapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorix.escsdk.UsbAdmin;
import com.example.stubs.StubUsbPrinter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrinterPagesTest {
    private StubUsbPrinter printer;

    @Before
    public void attachPrinter() {
        // A fresh stub for each test, so its received commands, settings and flags start empty.
        printer = StubUsbPrinter.attach(RuntimeEnvironment.getApplication(), 0x09C6, 0x0122);
    }

    private static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Runs tasks posted to the main thread, such as work queued by a confirmed dialog.
     */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void printButtonSendsTheLabelImage() {
        LablePrintLayout page = Robolectric.buildActivity(LablePrintLayout.class).setup().get();
        page.findViewById(R.id.bt_print).performClick();     // 6040.bmp, 480 x 320

        // One click sends exactly one label.
        assertEquals(1, printer.labels.size());
        Bitmap label = printer.labels.get(0);
        assertEquals(480, label.getWidth());
        assertEquals(320, label.getHeight());
        // A white corner and a black centre show the image is neither blank nor inverted.
        assertEquals(Color.WHITE, label.getPixel(5, 5));
        assertEquals(Color.BLACK, label.getPixel(240, 160));
        assertNotNull(((ImageView) page.findViewById(R.id.iv_src)).getDrawable());
        assertEquals("准备就绪可以打印............", text(page, R.id.XINXI_textView));
    }

    @Test
    public void printWithoutPrinterShowsTheMessage() {
        // A second stub with IDs the print page does not support; the toast and status below show
        // that the page then finds no printer.
        StubUsbPrinter.attach(RuntimeEnvironment.getApplication(), 0x1234, 0x5678);   // not a supported printer
        LablePrintLayout page = Robolectric.buildActivity(LablePrintLayout.class).setup().get();
        page.findViewById(R.id.bt_sheet).performClick();

        assertEquals("没有找到打印设备", ShadowToast.getTextOfLatestToast());
        assertEquals("打印机未开机或者未连接设备............", text(page, R.id.XINXI_textView));
    }

    @Test
    public void printerInfoFillsModelDensityAndSpeed() {
        LableSetupLayout page = Robolectric.buildActivity(LableSetupLayout.class).setup().get();
        page.findViewById(R.id.printerinfo).performClick();

        assertEquals("打印机已连接", text(page, R.id.txt_connectflag));
        // the page's queries are blank commands, which the printer answers "E R 00 00"
        assertTrue(text(page, R.id.ModelVER).startsWith("ER"));
        // Density and speed show the first answer byte as a number: 'E' is 69.
        assertEquals(String.valueOf((int) 'E'), text(page, R.id.DensityNum));
        assertEquals(String.valueOf((int) 'E'), text(page, R.id.SpeedNum));
    }

    @Test
    public void densityAndSpeedDialogsChangeThePrinter() {
        LableSetupLayout page = Robolectric.buildActivity(LableSetupLayout.class).setup().get();
        page.findViewById(R.id.DensityNum).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item index 5 becomes density 5, and below, index 12 becomes speed 12. The setting
        // reaches the stub only after the positive button and an idle.
        shadowOf(dialog).clickOnItem(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Integer.valueOf(5), printer.settings.get(StubUsbPrinter.DENSITY));

        page.findViewById(R.id.SpeedNum).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(12);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Integer.valueOf(12), printer.settings.get(StubUsbPrinter.SPEED));
        assertEquals("速度设置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notReadyPrinterGetsTheWarningInstead() {
        // With the cover open, the speed click shows a warning dialog instead of the choice list,
        // and nothing is stored.
        printer.coverOpen = true;
        LableSetupLayout page = Robolectric.buildActivity(LableSetupLayout.class).setup().get();
        page.findViewById(R.id.SpeedNum).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("打印机已连接主机，正确装入纸张，并关闭打印头后方可进行设置操作！", shadowOf(dialog).getMessage().toString());
        assertTrue(printer.settings.isEmpty());
    }

    @Test
    public void radiosSendTheirCommands() {
        LableSetupLayout page = Robolectric.buildActivity(LableSetupLayout.class).setup().get();
        // With no prefix given, its size is the count of commands received so far, which is where
        // the slice examined below starts.
        int before = printer.receivedStartingWith().size();
        page.findViewById(R.id.radioAuto).performClick();
        assertEquals("自适应模式设置！", text(page, R.id.txt_log));
        page.findViewById(R.id.radioPickUpON).performClick();
        assertEquals("打开取纸传感器成功！", text(page, R.id.txt_log));
        int blanks = 0;
        // Each radio sends one zero-length command, so the two clicks add two blanks.
        for (byte[] cmd : printer.received.subList(before, printer.received.size())) {
            blanks += cmd.length == 0 ? 1 : 0;
        }
        assertEquals(2, blanks);
    }

    @Test
    public void calibrationAsksForThePassword() {
        LableSetupLayout page = Robolectric.buildActivity(LableSetupLayout.class).setup().get();
        page.findViewById(R.id.PStandard).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.et_phone);

        // An empty password only logs a prompt.
        dialog.findViewById(R.id.yes).performClick();
        assertEquals("口令不为空，请输入", text(page, R.id.txt_log));

        password.setText("111111");
        int sent = printer.received.size();
        // A wrong password keeps the dialog open and sends nothing.
        dialog.findViewById(R.id.yes).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(sent, printer.received.size());

        password.setText("888888");
        // The accepted password closes the dialog and sends two commands.
        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(sent + 2, printer.received.size());
    }

    @Test
    public void labelLearningReachesThePrinter() {
        LableSetupLayout page = Robolectric.buildActivity(LableSetupLayout.class).setup().get();
        page.findViewById(R.id.ReadLesson).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(text(page, R.id.txt_log).startsWith("本次标签学习操作"));    // the screen is not held for the wait
        // Advancing the clock five seconds lets the delayed result reach the stub's count and the
        // log.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(1, printer.labelsLearned);
        assertEquals("本次标签学习操作：OK", text(page, R.id.txt_log));
    }

    @Test
    public void setupPageOutlivesAPrinterThatStopsAnswering() {
        printer.silent = true;
        LableSetupLayout page = Robolectric.buildActivity(LableSetupLayout.class).setup().get();   // its info read on open
        assertTrue(text(page, R.id.ModelVER).startsWith("W"));              // no answer

        printer.silent = false;
        // Answers are on while the offset dialog opens and off when it is confirmed, so the offset
        // is sent with no reply.
        page.findViewById(R.id.WalkNum).performClick();
        printer.silent = true;
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, printer.receivedStartingWith(0x1F, 0x30, 0x8B).size());      // the offset went out

        printer.silent = false;
        page.findViewById(R.id.bt_pickuplesson).performClick();
        for (int step = 0; step < 2; step++) {      // warning, paper in
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        printer.silent = true;                                          // no sensor reading with paper in
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Without a sensor reading, the final step shows this message instead of saving.
        assertEquals("没有按照正确步骤使用无法正确保存", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void usbAdminReadsRefusalsAndStatus() {
        UsbAdmin usb = new UsbAdmin(RuntimeEnvironment.getApplication());
        // addSetDensity returns -1 before openUsb. After opening, 0 marks a refused value and 1 an
        // accepted one.
        assertEquals(-1, usb.addSetDensity(3));          // not open
        usb.openUsb();
        assertEquals(0, usb.addSetDensity(9));           // the printer refuses
        assertEquals(1, usb.addSetSpeed(15));
        // The argument picks what is reported: an empty string gives the jam state, COVER the
        // cover state and GAP the paper state.
        assertEquals("NOJAM", usb.receive_Status_FeedBack(""));
        printer.jammed = true;
        printer.paperOut = true;
        assertEquals("JAM", usb.receive_Status_FeedBack(""));
        // The cover still reads CLOSE because coverOpen stays false.
        assertEquals("CLOSE", usb.receive_Status_FeedBack("COVER"));
        assertEquals("PAPEROUT", usb.receive_Status_FeedBack("GAP"));
    }

    @Test
    public void setupButtonsReachThePrinter() {
        LableSetupLayout page = Robolectric.buildActivity(LableSetupLayout.class).setup().get();
        // Only PrintSelf asks for confirmation first, which the loop handles.
        int[] buttons = {R.id.setNV, R.id.bt_printwinclose, R.id.printlabe, R.id.PrintSelf};
        for (int id : buttons) {
            int sent = printer.received.size();
            page.findViewById(id).performClick();
            if (id == R.id.PrintSelf) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
            }
            // The button's resource name is the failure message, so a failing case names its
            // button.
            assertTrue(page.getResources().getResourceEntryName(id), printer.received.size() > sent);
        }
    }

    @Test
    public void pickupSensorLearningWalksItsSteps() {
        LableSetupLayout page = Robolectric.buildActivity(LableSetupLayout.class).setup().get();
        page.findViewById(R.id.bt_pickuplesson).performClick();
        for (int step = 0; step < 4; step++) {      // warning, paper in, label out, paper taken
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals(1, printer.receivedStartingWith(0x1D, 0x0C).size());     // GS FF
        // the readings come from blank commands, so both are alike and the learning fails
        assertTrue(text(page, R.id.txt_log).endsWith("学习失败，请严格按提示重新学习"));
    }
}
