/*
 * Application subclass that, once per process start, initializes the Baidu game SDK and then, if
 * canInitToutiao allows, initializes the TTAdSdk ad SDK with a fixed configuration and asks it to
 * request any permissions it needs.
 */
package com.brarilio.pirate;

import android.app.Application;

import com.baidu.gamesdk.BDGameSDK;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.brarilio.mxhdw.baidu.R;

public class MyApplication extends Application {

    /**
     * Ad app id passed to the config builder; only initToutiao reads it.
     */
    private static final String TT_APP_ID = "YOUR_TT_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before initToutiao, so the game SDK is initialized even when the ad gate returns
        // false.
        BDGameSDK.initApplication(this);
        this.initToutiao();
    }

    private void initToutiao() {
        // The gate always returns true, so this return never fires; a false result would skip both
        // the ad SDK init and the permission request.
        if (!canInitToutiao()) {
            return;
        }
        // Init runs before getAdManager below, so the permission request goes to an
        // already-configured SDK.
        TTAdSdk.init(getApplicationContext(),
                new TTAdConfig.Builder()
                        .appId(TT_APP_ID)
                        .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                        .appName(getString(R.string.app_name))
                        .titleBarTheme(1)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                        .debug(true) //打开调试日志
                        .directDownloadNetworkType(4) //允许直接下载的网络状态
                        .supportMultiProcess(false) //是否支持多进程,true支持
                        .build()
        );

        //申请SDK所需的权限
        TTAdSdk.getAdManager().requestPermissionIfNecessary(this);
    }

    /**
     * Static and public so it can be checked without an instance; it returns true with no
     * conditions.
     */
    public static boolean canInitToutiao() {
        return true;
    }
}
