/*
 * Keeps one process-wide cookie string in a static field, starting empty, that any code can read
 * or replace through static accessors.
 */
package com.example.ninzetfunactivityapp.utils;

import android.app.Application;

public class MyApplication extends Application {
    private static String okhttpCookie = "";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static String getOkhttpCookie() {
        return okhttpCookie;
    }

    public static void setOkhttpCookie(String cookie) {
        okhttpCookie = cookie;
    }
}
