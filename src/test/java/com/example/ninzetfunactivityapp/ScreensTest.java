/*
 * Checks screen navigation and each page's static content without any printer attached. opens
 * clicks a button, asserts the page is finishing and returns the class of the activity it started,
 * read from the shadow's next started intent. nextPage is used alone where no finish is asserted,
 * such as for the Up item. Because a clicked page is finishing, each further navigation builds a
 * fresh activity with open.
 */
package com.example.ninzetfunactivityapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * A fake Home menu item, passed straight to onOptionsItemSelected to act as the Up arrow.
     */
    private static final MenuItem UP = new RoboMenuItem(android.R.id.home);

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the page it opened; the clicked page has closed. */
    private static Class<?> opens(Activity page, int id) {
        page.findViewById(id).performClick();
        assertTrue(page.isFinishing());
        return nextPage(page);
    }

    private static Class<?> nextPage(Activity page) {
        Intent next = shadowOf(page).getNextStartedActivity();
        // Null when the page started nothing.
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    private static <T extends Activity> T open(Class<T> page) {
        // setup() takes the activity through create, start and resume, so its views exist.
        return Robolectric.buildActivity(page).setup().get();
    }

    @Test
    public void mainMenuIsTheLauncherWithItsFiveButtons() {
        // The package's launch intent must resolve to MainActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.ninzetfunactivityapp");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity main = open(MainActivity.class);
        assertEquals("标签设置", text(main, R.id.bt_tosetup));
        assertEquals("标签打印", text(main, R.id.bt_toprint));
        assertEquals("下载更新", text(main, R.id.bt_todownload));
        assertEquals("应用更新", text(main, R.id.bt_appupdata));
        assertEquals("退出", text(main, R.id.bt_toexitapp));
        assertEquals(LableSetupLayout.class, opens(main, R.id.bt_tosetup));
        // A new MainActivity for each button, since opens leaves the previous one finishing.
        assertEquals(LablePrintLayout.class, opens(open(MainActivity.class), R.id.bt_toprint));
        assertEquals(ChangPageForUpdate.class, opens(open(MainActivity.class), R.id.bt_todownload));
        main = open(MainActivity.class);
        // On the main menu, Up finishes the page.
        main.onOptionsItemSelected(UP);
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateMenuOpensBothUpdatePagesAndGoesBack() {
        ChangPageForUpdate menu = open(ChangPageForUpdate.class);
        assertEquals("自动升级", text(menu, R.id.bt_changautopage));
        assertEquals("手动升级", text(menu, R.id.bt_changemanpage));
        assertEquals("退出", text(menu, R.id.bt_closeapp3));
        assertEquals(LableDownLayout.class, opens(menu, R.id.bt_changautopage));
        assertEquals(LableDownManLayout.class, opens(open(ChangPageForUpdate.class), R.id.bt_changemanpage));
        assertEquals(MainActivity.class, opens(open(ChangPageForUpdate.class), R.id.bt_dbackh3));
        menu = open(ChangPageForUpdate.class);
        menu.onOptionsItemSelected(UP);
        // On this page, Up starts the main menu.
        assertEquals(MainActivity.class, nextPage(menu));
    }

    @Test
    public void printPageOpensWithItsLabelsAndGoesBack() {
        LablePrintLayout print = open(LablePrintLayout.class);
        assertEquals("60x40 标签", text(print, R.id.bt_print));
        assertEquals("退出", text(print, R.id.bt_closeapp1));
        assertEquals(MainActivity.class, opens(print, R.id.bt_pbackh1));
        print = open(LablePrintLayout.class);
        print.onOptionsItemSelected(UP);
        assertEquals(MainActivity.class, nextPage(print));
    }

    @Test
    public void setupPageOpensShowsLoadingAndAppInfo() {
        LableSetupLayout setup = open(LableSetupLayout.class);
        // No stub printer is attached in these tests, so the connection flag stays empty.
        assertEquals("", text(setup, R.id.txt_connectflag));    // no printer
        setup.findViewById(R.id.bt_doConnectUp).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading dialog shows an image with an animation set on it.
        assertTrue(loading.findViewById(R.id.img).getAnimation() != null);

        setup.findViewById(R.id.bt_UpdataAPK).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The log holds the app label, two 1.0 values and the package name run together, ending
        // with a newline.
        assertEquals("标签打印1.01.0com.example.ninzetfunactivityapp\n", text(setup, R.id.txt_log));
        assertEquals(MainActivity.class, opens(setup, R.id.bt_pbackh2));
    }

    @Test
    public void updatePagesOpenWithTheirControlsAndGoBack() {
        LableDownLayout auto = open(LableDownLayout.class);
        assertEquals("一键升级", text(auto, R.id.bt_autoupdate));
        // The progress bar starts at 0.
        assertEquals(0, ((android.widget.ProgressBar) auto.findViewById(R.id.pg_upgrade)).getProgress());
        assertEquals(ChangPageForUpdate.class, opens(auto, R.id.bt_dbackh4));

        LableDownManLayout manual = open(LableDownManLayout.class);
        assertEquals("选择文件", text(manual, R.id.bt_selectFile));
        assertEquals("连接打印机", text(manual, R.id.bt_connect));
        assertEquals("开始升级", text(manual, R.id.bt_upgrade));
        manual.findViewById(R.id.bt_connect).performClick();
        // With no USB device attached, connecting reports that no device exists.
        assertEquals("没有Usb设备！", text(manual, R.id.txt_connectflag));
        // Up on the manual page returns to the update menu.
        manual.onOptionsItemSelected(UP);
        assertEquals(ChangPageForUpdate.class, nextPage(manual));
    }
}
