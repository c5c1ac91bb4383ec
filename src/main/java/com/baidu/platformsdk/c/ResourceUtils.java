/*
 * Looks up resource ids by name and type within the context's own package.
 */
package com.baidu.platformsdk.c;

import android.content.Context;

/**
 * Looks up the app's resource ids by name.
 */
public class ResourceUtils {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists. Callers
     * therefore receive 0 and no exception.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
