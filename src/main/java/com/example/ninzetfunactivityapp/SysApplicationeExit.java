package com.example.ninzetfunactivityapp;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's open pages, so that an exit button can close them all and end the process.
 */
public class SysApplicationeExit {
    private static SysApplicationeExit instance;
    private final List<Activity> activityList = new LinkedList<Activity>();

    private SysApplicationeExit() {
    }

    public static synchronized SysApplicationeExit getInstance() {
        if (instance == null) {
            instance = new SysApplicationeExit();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    //关闭所有页面并结束进程
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
        System.exit(0);
    }
}
