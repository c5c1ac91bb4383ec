package com.baidu.platformsdk.action;

import android.content.Context;

/**
 * An action that runs only when its precondition (a network connection) holds; see AccountActions.execute(Context, PreAction).
 */
public abstract class PreAction {

    public PreAction(Context context) {
    }

    protected abstract void execute(Context context);

    /**
     * Called instead of execute, with ERROR_NO_NETWORK, when no network is connected.
     */
    protected abstract void onPreActionFail(Context context, int errorCode, String errorMsg);
}
