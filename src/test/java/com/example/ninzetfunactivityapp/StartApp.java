/*
 * Launches MainActivity under Robolectric with a USB printer attached and a local HTTP server
 * answering the activity's download address, then prints the text of every visible, non-empty text
 * view and saves a PNG of the drawn window. The printer and the proxy settings are put in place
 * before the activity is built, so anything it does while starting finds them. The try block keeps
 * the proxy until the screenshot is written, and closing the server then restores the earlier
 * proxy settings.
 */
package com.example.ninzetfunactivityapp;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.stubs.StubUpdateServer;
import com.example.stubs.StubUsbPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;

/**
 * The start command (README): MainActivity launched under Robolectric, its host here, with the
 * stand-in printer attached and the stand-in update server serving target/resources.ap_; prints the
 * screen's controls and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubUsbPrinter.attach(app, 0x09C6, 0x0122);
        // The server reads target/resources.ap_ only when a matching request arrives, relative to
        // the working directory, so the file must exist by then.
        try (StubUpdateServer server = new StubUpdateServer(downloadAddress(), Paths.get("target/resources.ap_")).useAsProxy()) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = main.getWindow().getDecorView();
            System.out.println("Screen: " + main.getSupportActionBar().getTitle() + " (" + main.getClass().getSimpleName() + ")");
            printControls(root);
            // setup() has already laid out the visible window, so the width and height are
            // nonzero; a zero size would make createBitmap throw.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/main-screen.png");
        }
    }

    /**
     * Reads the private field from an activity made with new, outside its lifecycle, so the
     * address must be set by an initializer or constructor; if it is null, the server's URI.create
     * fails.
     */
    static String downloadAddress() throws Exception {
        Field field = MainActivity.class.getDeclaredField("apk_downloadurl");
        field.setAccessible(true);
        return (String) field.get(new MainActivity());
    }

    /**
     * Walks the tree depth first, so labels print in layout order; isShown also drops views under
     * a hidden ancestor, and buttons print too because they are TextView subclasses.
     */
    private static void printControls(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printControls(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
