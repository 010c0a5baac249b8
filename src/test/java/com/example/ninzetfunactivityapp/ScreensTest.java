package com.example.ninzetfunactivityapp;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void mainMenuOpensWithItsButtons() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("标签设置", ((Button) main.findViewById(R.id.bt_tosetup)).getText().toString());
    }
}
