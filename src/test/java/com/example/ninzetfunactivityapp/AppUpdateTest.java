/*
 * Robolectric tests of the app-update path behind MainActivity's update button. Each test builds
 * MainActivity, taps bt_appupdata, presses a button on the latest AlertDialog and then idles the
 * main looper, polling because the download runs on another thread. The positive button with a
 * stub server must end in an install intent and a byte-identical file. The positive button with
 * the HTTP proxy pointed at a closed port must produce no intent and no file. The negative button
 * must start nothing and create no folder.
 */
package com.example.ninzetfunactivityapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.example.ninzetfunactivityapp.utils.HttpDownloader;
import com.example.stubs.StubUpdateServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /** FileProvider caches its roots across tests; each test has its own folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The private static field is read by reflection with a null receiver, and its map is
        // cleared so FileProvider resolves its roots again against this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * which is a DialogInterface button constant; idling afterwards runs the tasks the click
     * posted to the main looper.
     */
    private static MainActivity pressUpdateDialogButton(int which) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bt_appupdata).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The download thread ends by starting the install intent. */
    private static Intent waitForInstall(MainActivity main) throws InterruptedException {
        // This polls up to 400 times at 50 ms, about 20 s in all, idling the looper each time so a
        // posted startActivity can run; it returns null on timeout.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static File downloaded(MainActivity main) throws Exception {
        String name = new HttpDownloader().getFileName(StartApp.downloadAddress());
        // This rebuilds the path downloadFiles uses, getExternalFilesDir(null)/dir/fileName, with
        // dir "download" and the name from getFileName.
        return new File(main.getExternalFilesDir(null), "download/" + name);
    }

    @Test
    public void updateDownloadsTheApkAndStartsTheInstall() throws Exception {
        Path apk = Files.createTempFile("update", ".apk");
        byte[] bytes = "PK\3\4 a new version".getBytes("UTF-8");
        Files.write(apk, bytes);
        // try-with-resources closes the stub server when the test ends, including when an
        // assertion fails.
        try (StubUpdateServer server = new StubUpdateServer(StartApp.downloadAddress(), apk).useAsProxy()) {
            MainActivity main = pressUpdateDialogButton(DialogInterface.BUTTON_POSITIVE);
            Intent install = waitForInstall(main);

            assertNotNull(install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The content scheme and the app's authority show that the install uri comes from a
            // FileProvider and is not a plain file path.
            assertEquals("content", install.getData().getScheme());
            assertEquals("com.example.ninzetfunactivityapp.fileprovider", install.getData().getAuthority());
            // The whole served body must have been saved unchanged.
            assertArrayEquals(bytes, Files.readAllBytes(downloaded(main).toPath()));
        }
    }

    @Test
    public void serverDownFailsTheDownloadWithoutCrashing() throws Exception {
        int port;
        // This binds a free loopback port and closes it straight away, so the proxy below points
        // at a port with nothing listening.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        // HttpURLConnection reads these standard JDK properties, so every http request goes to the
        // dead port and fails with an IOException.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A direct call first confirms that downloadFiles reports -1 for this setup; its catch
            // also deletes any partial file.
            assertEquals(-1, new HttpDownloader().downloadFiles(StartApp.downloadAddress(), "download", "x.apk", main));

            main = pressUpdateDialogButton(DialogInterface.BUTTON_POSITIVE);
            // This waits up to about 20 s for a log entry whose tag is exactly "DOWNLOAD_ERROR "
            // with its trailing space. The extra 500 ms and the idle let anything posted after
            // that entry run before the assertions.
            for (int i = 0; i < 400 && ShadowLog.getLogsForTag("DOWNLOAD_ERROR ").isEmpty(); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(main).getNextStartedActivity());    // nothing to install
            assertFalse(downloaded(main).exists());
        } finally {
            // The properties are cleared in finally so that later tests in the same JVM are not
            // routed to the dead port.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void cancelDoesNothing() throws Exception {
        MainActivity main = pressUpdateDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // The sleep and idle give any stray thread or posted task time to act before asserting
        // that nothing happened.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // downloadFiles creates the folder before connecting, so its absence shows no download was
        // attempted under "download".
        assertFalse(new File(main.getExternalFilesDir(null), "download").exists());
    }
}
