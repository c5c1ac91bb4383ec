package com.baidu.platformsdk.action;

import android.content.Context;

/**
 * An action that runs only when its precondition (a network connection) holds; see e.a(Context, b).
 */
public abstract class b {

    public b(Context context) {
    }

    protected abstract void execute(Context context);

    protected abstract void onPreActionFail(Context context, int errorCode, String errorMsg);
}
