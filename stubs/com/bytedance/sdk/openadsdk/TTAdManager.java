package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the ad SDK's manager: it asks for nothing and keeps the context that asked.
 */
public class TTAdManager {

    public Context permissionContext;

    /**
     * Only the context is kept here, whereas the ad SDK's manager asks the user for runtime
     * permissions.
     */
    public void requestPermissionIfNecessary(Context context) {
        permissionContext = context;
    }
}
