/*
 * Follows a first launch with no permissions granted. MainActivity starts GamePermissionActivity,
 * which requests every entry of PermissionUtilTest.ALL. Once the grants are set and the result
 * arrives, the permission screen finishes. The version check against the 1.0.5 server then shows
 * the update prompt.
 */
package com.brarilio.pirate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brarilio.Host;
import com.brarilio.server.GameServer;
import com.bridetra.platform.permission.GamePermissionActivity;
import com.bridetra.platform.util.PermissionUtilTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Assigned inside the test and stopped in stopServer after it.
     */
    private GameServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launchAsksForPermissionsThenChecksForUpdate() throws Exception {
        server = Host.startGameServer("1.0.5", false);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GamePermissionActivity.class.getName(), next.getComponent().getClassName());
        Activity ask = Robolectric.buildActivity(GamePermissionActivity.class, next).setup().get();
        // The request must hold the same seven permissions in the same order as ALL.
        assertArrayEquals(PermissionUtilTest.ALL, shadowOf(ask).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtilTest.ALL);
        // A zero-filled array means PERMISSION_GRANTED for every entry, and 10001 is the request
        // code this activity handles.
        ask.onRequestPermissionsResult(10001, PermissionUtilTest.ALL, new int[PermissionUtilTest.ALL.length]);
        assertTrue(ask.isFinishing());
        assertTrue(Host.until(new Host.Condition() {
            @Override
            public boolean done() {
                return Host.dialogText() != null;
            }
        }));
        // The reported size of 3.00MB comes from the 3 MiB body Host gives the server.
        assertEquals("发现新版本 / 为了更好的游戏体验，需要更新游戏，是否更新？大小：3.00MB", Host.dialogText());
    }
}
