/*
 * Thin wrappers over android.util.Log. The Class overload uses the class's simple name as its tag.
 */
package com.baidu.platformsdk.utils;

import android.util.Log;

public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(Class<?> tag, String msg) {
        Log.d(tag.getSimpleName(), msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
