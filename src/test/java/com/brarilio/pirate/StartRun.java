/*
 * Runs the app's start the way MainActivityTest does, but prints each stage instead of asserting.
 * The stages are the server URL, the application class, the SDK setup, the launched activity, the
 * permission screen and its request, the grant result and the final dialog. Nothing is asserted,
 * so the run passes whatever it prints. The value from Host.until is ignored, so the dialog line
 * can print null when no prompt appears in time.
 */
package com.brarilio.pirate;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.baidu.gamesdk.BDGameSDK;
import com.brarilio.Host;
import com.brarilio.server.GameServer;
import com.bridetra.platform.permission.GamePermissionActivity;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start under Robolectric: mvn -B -q test -Dtest=StartRun. It prints what the user would see. */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    /**
     * Holds the same seven permissions, in the same order, as PermissionUtilTest.ALL.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void start() throws Exception {
        GameServer server = Host.startGameServer("1.0.5", false);
        System.out.println("game server: " + server.url() + ", publishes version 1.0.5");
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", game SDK set up: " + (BDGameSDK.application != null) + ", ad SDK app name: " + TTAdSdk.config.appName);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("launched: " + main.getClass().getName());
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("started: " + next.getComponent().getClassName());
        Activity ask = Robolectric.buildActivity(GamePermissionActivity.class, next).setup().get();
        // String.join needs Java 8 or later.
        System.out.println("asks for: " + String.join(", ", shadowOf(ask).getLastRequestedPermission().requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // A zero-filled result array reports every permission as granted under request code 10001.
        ask.onRequestPermissionsResult(10001, PERMISSIONS, new int[PERMISSIONS.length]);
        System.out.println("all granted, permission screen finished: " + ask.isFinishing());
        Host.until(new Host.Condition() {
            @Override
            public boolean done() {
                return Host.dialogText() != null;
            }
        });
        // Printed after waiting for up to 10 s on the main looper.
        System.out.println("dialog: " + Host.dialogText());
        server.stop();
    }
}
