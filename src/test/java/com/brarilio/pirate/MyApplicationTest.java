/*
 * Checks that Robolectric builds MyApplication as the application and that its start hands that
 * application to the game SDK. It also checks that the ad SDK is configured with the app_name
 * string and the application as the ad manager's permission context.
 */
package com.brarilio.pirate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;


import com.baidu.gamesdk.BDGameSDK;
import com.brarilio.mxhdw.baidu.R;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startSetsUpGameSdkThenAdSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // An exact class match, so a subclass or the default application fails.
        assertEquals(MyApplication.class, app.getClass());
        assertSame(app, BDGameSDK.application);
        assertEquals(app.getString(R.string.app_name), TTAdSdk.config.appName);
        assertSame(app, TTAdSdk.getAdManager().permissionContext);
    }
}
