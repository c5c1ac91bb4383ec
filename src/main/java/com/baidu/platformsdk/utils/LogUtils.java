package com.baidu.platformsdk.utils;

import android.util.Log;

public class LogUtils {

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void a(Class<?> tag, String msg) {
        Log.d(tag.getSimpleName(), msg);
    }

    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }
}
