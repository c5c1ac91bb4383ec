package com.baidu.platformsdk.c;

import android.content.Context;

/**
 * Looks up the app's resource ids by name.
 */
public class a {

    public static int a(Context context, String name) {
        return id(context, name, "id");
    }

    public static int b(Context context, String name) {
        return id(context, name, "string");
    }

    public static int e(Context context, String name) {
        return id(context, name, "layout");
    }

    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
