/*
 * Records an analytics tag by writing it to the debug log.
 */
package com.baidu.platformsdk.analytics;

import android.content.Context;

import com.baidu.platformsdk.utils.LogUtils;

public class TagRecorder {

    public static void onTag(Context context, String tag) {
        LogUtils.d(TagRecorder.class, "tag: " + tag);
    }
}
