/*
 * Tests the in-app update path. The app's version counts as 1.0.4, since that and 1.0.3 produce no
 * prompt. In the main tests, MainActivity runs against a server publishing 1.0.5, and the update
 * prompt reports the 3 MiB body from Host as 3.00MB. Accepting the prompt enqueues a
 * DownloadManager request for /download/game.apk. The completion broadcast then leads either to an
 * install intent or to a settings tip, depending on install permission. Other tests drive
 * AppDownloadManager directly, check LXGameUpdate with versions that are not newer, and pin
 * LXGameUtils.VersionComparison.
 */
package com.brarilio.lxgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.brarilio.Host;
import com.brarilio.pirate.MainActivity;
import com.brarilio.server.GameServer;
import com.bridetra.platform.util.PermissionUtilTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {

    private GameServer server;
    private ActivityController<MainActivity> controller;
    private Activity main;
    /**
     * Id of the last row in the download query, set by downloadUpdate and checked after
     * cancelling.
     */
    private long downloadId;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Launches MainActivity against a server with a newer version and accepts the update. */
    private void downloadUpdate(boolean canInstall) throws Exception {
        server = Host.startGameServer("1.0.5", false);
        // Granting every permission first keeps MainActivity off the permission screen, so the
        // version check and its dialog follow directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtilTest.ALL);
        // Decides the branch taken on completion: true leads to the install intent, false to the
        // unknown-sources tip.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(canInstall);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        assertTrue(Host.until(new Host.Condition() {
            @Override
            public boolean done() {
                return Host.dialogText() != null;
            }
        }));
        assertEquals("发现新版本 / 为了更好的游戏体验，需要更新游戏，是否更新？大小：3.00MB", Host.dialogText());
        click(DialogInterface.BUTTON_POSITIVE);
        DownloadManager dm = (DownloadManager) main.getSystemService(Activity.DOWNLOAD_SERVICE);
        Cursor row = dm.query(new DownloadManager.Query());
        // The loop keeps the id of the last row the cursor returns.
        while (row.moveToNext()) {
            downloadId = row.getLong(row.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        // The request URI must be the server's base URL plus /download/game.apk.
        assertEquals(server.url() + "/download/game.apk", shadowOf(shadowOf(dm).getRequest(downloadId)).getUri().toString());
    }

    private void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling after the click runs the work the click handler posted before the next assertion
        // reads state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void completeDownload() {
        // The app's receiver gets this broadcast only when the main looper is idled.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String progressTexts() {
        // Joins every text in the latest dialog's view tree with "|", so empty texts show up as
        // "||".
        return Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void newerVersionDownloadsWithProgressAndInstalls() throws Exception {
        downloadUpdate(true);
        // Before any progress arrives, the dialog reads as the title "更新", an empty text, then
        // "努力下载中...".
        assertTrue(progressTexts(), progressTexts().startsWith("更新||努力下载中...|"));
        // The host's download rows give their sizes to getLong only; AppDownloadManager reads them with getInt.
        main.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/1"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Both sizes read as 0, so each is formatted as ".00" with no leading digit, and that
        // format is what this check pins.
        assertTrue(progressTexts(), progressTexts().contains("努力下载中...(.00/.00MB)"));

        completeDownload();
        // With install permission, completion relabels the button "安装" and starts ACTION_VIEW for
        // result. The intent carries the APK MIME type and a content URI from the app's file
        // provider authority.
        assertTrue(progressTexts(), progressTexts().contains("安装"));
        Intent install = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.brarilio.mxhdw.baidu.fileProvider", install.getData().getAuthority());
    }

    @Test
    public void withoutInstallPermissionTipsLeadToUnknownSourcesSettings() throws Exception {
        downloadUpdate(false);
        completeDownload();
        // Without install permission, completion shows a tip, and its positive button opens the
        // unknown-app-sources settings for the app's own package.
        assertTrue(Host.dialogText().startsWith("提示 / 为了正常升级海盗，请点击设置按钮"));
        click(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.brarilio.mxhdw.baidu", settings.getDataString());
    }

    @Test
    public void cancelRemovesTheDownloadAndLeavingIsClean() throws Exception {
        downloadUpdate(true);
        // The negative button must remove the request from the download manager and leave the
        // update prompt as the latest dialog. Pausing, stopping and destroying the activity
        // afterwards must not throw.
        click(DialogInterface.BUTTON_NEGATIVE);
        DownloadManager dm = (DownloadManager) main.getSystemService(Activity.DOWNLOAD_SERVICE);
        assertNull(shadowOf(dm).getRequest(downloadId));
        assertTrue(Host.dialogText().startsWith("发现新版本"));
        controller.pause().stop().destroy();
    }

    @Test
    public void managerMadeBeforeResumeCompletesOnceAndAnUnfinishedApkIsNotInstalled() {
        // The activity is only created, not started, when the manager is built. This checks that
        // registering in onResume still works and that one broadcast gives exactly one onComplete.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        AppDownloadManager manager = new AppDownloadManager(screen.get(), "game");
        final int[] completed = {0};
        manager.setUpdateListener(new AppDownloadManager.OnUpdateListener() {
            public void update(int currentSize, int totalSize) {
            }

            public void onComplete() {
                completed[0]++;
            }
        });
        screen.start().resume();
        manager.onResume();
        screen.get().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completed[0]);

        // SDK_INT is set to 23 only for the install call, and the finally block sets it back to
        // 35. Because no finished APK exists, no activity may be started.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            manager.installApk(screen.get());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());
    }

    @Test
    public void sameOrOlderVersionShowsNoDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // update starts as true, so the check also fails if onCheck is never called. Both the
        // equal and the older version must report false.
        final boolean[] update = {true};
        for (String version : new String[]{"1.0.4", "1.0.3"}) {
            AppUpdateInfo info = new AppUpdateInfo();
            info.versionServer = version;
            LXGameUpdate.getInstance().checkAppVersion(activity, info, new LXGameUpdate.OnCheckListener() {
                @Override
                public void onCheck(boolean u) {
                    update[0] = u;
                }
            }, null);
            assertFalse(update[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void versionComparisonRules() {
        // Segments compare as numbers: 10 beats 9, as in "1.0.10" against "1.0.9", and 1.9 is
        // lower than 1.10. When one version is a prefix of the other, the longer one is higher. An
        // empty version throws IllegalArgumentException.
        assertEquals(0, LXGameUtils.VersionComparison("1.0.4", "1.0.4"));
        assertEquals(1, LXGameUtils.VersionComparison("1.0.10", "1.0.9"));
        assertEquals(-1, LXGameUtils.VersionComparison("1.9", "1.10"));
        assertEquals(1, LXGameUtils.VersionComparison("1.0.4.1", "1.0.4"));
        assertEquals(-1, LXGameUtils.VersionComparison("1.0", "1.0.4"));
        try {
            LXGameUtils.VersionComparison("", "1.0");
            throw new AssertionError("an empty version is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
