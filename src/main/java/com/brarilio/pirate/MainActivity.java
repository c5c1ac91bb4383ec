/*
 * Launches the game: it initialises the LXGame SDK, asks for permissions and then checks the
 * server for a newer app version. The check runs after the permission request completes, or at
 * once when applyPermission returns false. On a successful check, fields of the server's data
 * object are copied into an AppUpdateInfo and handed to the update helper. The helper calls back
 * when it needs the install-packages permission. The lifecycle and activity-result callbacks are
 * forwarded to the helper so that it can follow pauses, resumes and returning activities.
 */
package com.brarilio.pirate;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.brarilio.lxgame.AppUpdateInfo;
import com.brarilio.lxgame.LXGame;
import com.brarilio.lxgame.LXGameAlphago;
import com.brarilio.lxgame.LXGameUpdate;
import com.bridetra.platform.util.PermissionUtil;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * The launcher: asks for the permissions, then checks for a newer version of the game.
 */
public class MainActivity extends Activity {

    private static final String GAME_ID = "1";
    private static final String PLATFORM = "baidu";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LXGame.getInstance().init(this, GAME_ID, true, false);
        // When asking is true, the listener starts the version check. Otherwise the branch below
        // starts it directly, so the check runs on either path.
        boolean asking = PermissionUtil.applyPermission(this, new PermissionUtil.OnApplyPermissionListener() {
            @Override
            public void onAfterApplyAllPermission() {
                checkAppVersion();
            }
        });
        if (!asking) {
            checkAppVersion();
        }
    }

    private void checkAppVersion() {
        LXGameAlphago.getInstance().init(this, GAME_ID, PLATFORM, true, false).checkAppVersion(new LXGameAlphago.StatListener() {
            @Override
            public void onStat(LXGameAlphago.Stat stat, JSONObject data, String message) {
                // Any status other than Success is dropped silently, and no update prompt appears.
                if (stat != LXGameAlphago.Stat.Success) {
                    return;
                }
                // The version, the APK URL, the force flag and the app name all come from the
                // nested "data" object.
                JSONObject server = data.optJSONObject("data");
                AppUpdateInfo info = new AppUpdateInfo();
                info.versionServer = server.optString("version");
                info.apkUrl = server.optString("apk_url");
                info.force = server.optBoolean("force");
                info.appName = server.optString("app_name");
                LXGameUpdate.getInstance().checkAppVersion(MainActivity.this, info, null, new LXGameUpdate.InstallPermissionListener() {
                    @Override
                    public void onPermission() {
                        List<String> perms = Arrays.asList(Manifest.permission.REQUEST_INSTALL_PACKAGES);
                        // Below Android O, installs need no runtime grant, so the helper is told
                        // that the permission is granted. From O on, canRequestPackageInstalls
                        // decides.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls()) {
                            LXGameUpdate.getInstance().onPermissionsGranted(MainActivity.this, LXGameUpdate.PERMISSION_REQUEST_INSTALL_PACKAGES, perms);
                        } else {
                            LXGameUpdate.getInstance().onPermissionsDenied(MainActivity.this, LXGameUpdate.PERMISSION_REQUEST_INSTALL_PACKAGES, perms);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        LXGameUpdate.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LXGameUpdate.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The update helper is shut down before the SDK instance.
        LXGameUpdate.getInstance().onDestroy();
        LXGame.getInstance().destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LXGameUpdate.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
