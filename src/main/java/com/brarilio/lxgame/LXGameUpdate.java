/*
 * Drives an in-app update flow. checkAppVersion compares the server version in an AppUpdateInfo
 * with the installed version name. When the server is newer, it fetches the APK size off the main
 * thread and then shows an update prompt. Confirming starts an AppDownloadManager download and a
 * progress dialog whose bar and text the download listener updates; on completion the dialog's
 * positive button becomes an install button and the install-permission listener fires. The host
 * activity forwards its lifecycle, activity-result and permission callbacks here, which lead to
 * installing the APK or to a dialog asking to allow unknown sources.
 */
package com.brarilio.lxgame;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

public class LXGameUpdate{

    /**
     * Receives true only when the server version is strictly newer; called once per
     * checkAppVersion, before the user has answered any dialog.
     */
    public interface OnCheckListener {
        void onCheck(boolean update);
    }

    /**
     * Fired when the download completes and when the install button is tapped;
     * onPermissionsGranted installs only for PERMISSION_REQUEST_INSTALL_PACKAGES, so a request
     * made from here has to use that code to finish the flow.
     */
    public interface InstallPermissionListener {
        void onPermission();
    }

    // 请求安装未知应用来源的权限请求码
    private static final int REQ_CODE_REQUEST_INSTALL_PACKAGES = 10086;
    public static final int PERMISSION_REQUEST_INSTALL_PACKAGES = 10087;

    private static final String TAG = LXGameUpdate.class.getSimpleName();

    /**
     * Set by checkAppVersion; the dialogs and the download read URL, app name and force flag from
     * it, so they need a check to have run first.
     */
    private AppUpdateInfo mInfo;

    private AlertDialog mUpdateDialog = null;
    private AlertDialog mProgressDialog = null;
    private AlertDialog mTipsDialog = null;
    private ProgressBar mProgressBar = null;
    private TextView mProgressText = null;

    /**
     * Created each time the update prompt is confirmed and null before that, which is why every
     * use is null-checked.
     */
    private AppDownloadManager mAppDownloadManager = null;
    private InstallPermissionListener mInstallPermissionListener = null;

    private static LXGameUpdate sInstance = null;

    /**
     * Creates the shared instance lazily; onDestroy clears it, so the next call starts with no
     * dialogs or download.
     */
    public static LXGameUpdate getInstance()
    {
        if(sInstance == null)
        {
            sInstance = new LXGameUpdate();
        }
        return sInstance;
    }

    public void checkAppVersion(final Context context, AppUpdateInfo info, OnCheckListener listener, InstallPermissionListener installPermissionListener) {
        String version = LXGameUtils.getAppVersionName( context);
        mInfo = info;
        // Result is 1 only when the server version is higher, e.g. 1.0.5 against 1.0.4; equal or
        // lower shows nothing.
        int result = LXGameUtils.VersionComparison(info.versionServer, version);
        if(result == 1) {
            showUpdateDialog( context);
        }
        if(listener != null) {
            listener.onCheck(result == 1);
        }
        mInstallPermissionListener = installPermissionListener;
    }

    /**
     * Looks up the APK size on a background task first so the prompt can show it; the dialog
     * appears only when the size arrives.
     */
    private void showUpdateDialog(final Context context) {
        LXGameUtils.getRemoteFileSize(mInfo.apkUrl, new LXGameUtils.OnFileSizeGetListener() {
            @Override
            public void onLoaded(int size) {
                showUpdateDialog( context,size);
            }
        });
    }

    private void showUpdateDialog(final Context context,int size) {
        String cancel;
        if (mInfo.force) {
            cancel = "退出";
        } else {
            cancel = "取消";
        }
        // size is in bytes: 5,242,880 gives 5.00 and 524,288 gives .50, because the '#' integer
        // digit is optional.
        float fileSize = (float)size / 1024 / 1024;
        DecimalFormat format = new DecimalFormat("#.00");
        String formatSize = format.format(fileSize);
        mUpdateDialog = new AlertDialog.Builder( context).setCancelable(false) // 点击灰色区域Dialogs不会消失
                                                            .setTitle("发现新版本")
                .setMessage("为了更好的游戏体验，需要更新游戏，是否更新？大小：" + formatSize+ "MB")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download starts before the progress dialog is built; its listener
                        // null-checks the bar and text, so early updates are dropped rather than
                        // failing.
                        download( context);
                        showProgressDialog( context);
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isDownloading()) {
                            mAppDownloadManager.cancel();
                        }
                        if (mInfo.force) {
                            // Ends the whole process, so a forced update cannot be skipped; a
                            // non-forced cancel just closes the prompt.
                            System.exit(0);
                        }
                    }
                }).create();
        mUpdateDialog.show();
    }

    private void showProgressDialog(final Context context) {
        // A null positive listener still creates the button; its click handling is replaced after
        // show below.
        mProgressDialog = new AlertDialog.Builder( context).setCancelable(false) // 点击灰色区域Dialogs不会消失
                                                            .setTitle("更新")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the download and brings back the update prompt so the user can
                        // retry or back out.
                        if (isDownloading()) {
                            mAppDownloadManager.cancel();
                        }
                        if(mUpdateDialog != null) {
                            mUpdateDialog.show();
                        }

                    }
                }).setPositiveButton("完成", null).create();

        LinearLayout linearLayout = new LinearLayout( context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding( 30, 30, 30, 30);
        linearLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(layoutParams);

        // The horizontal style is what makes setProgress draw a 0 to 100 bar instead of an
        // indeterminate spinner.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setPadding(60, 60, 60, 30);
        mProgressBar.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams progressTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressTextParams.gravity = Gravity.CENTER;
        mProgressText = new TextView( context);
        mProgressText.setText("努力下载中...");
        mProgressText.setTextColor(Color.parseColor("#000000"));
        mProgressText.setLayoutParams(progressTextParams);

        linearLayout.addView(mProgressBar);
        linearLayout.addView(mProgressText);
        mProgressDialog.setView(linearLayout);

        // Must come before getButton, since AlertDialog creates its buttons only when shown and
        // getButton would return null earlier.
        mProgressDialog.show();

        // Replaces the dialog's own click handling, so the button no longer dismisses it. While
        // the tag is complete, a tap does nothing. Once onComplete sets it to install, a tap fires
        // the permission listener and then closes the dialog.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag().equals("install")) {
                    if (mInstallPermissionListener != null) {
                        mInstallPermissionListener.onPermission();
                    }
                    mProgressDialog.dismiss();
                }
            }
        };
        Button positiveBtn = mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveBtn.setTag("complete");
        positiveBtn.setOnClickListener(listener);
    }

    private void download(final Context context) {
        // Context is cast to Activity, so checkAppVersion must be given an Activity or confirming
        // throws ClassCastException.
        mAppDownloadManager = new AppDownloadManager( (Activity) context, mInfo.appName);
        mAppDownloadManager.setUpdateListener(new AppDownloadManager.OnUpdateListener() {
            @Override
            public void update(int downloaded, int total) {
                if(mProgressBar != null) {
                    // Percent from byte counts, e.g. 2,621,440 of 5,242,880 gives 50.
                    mProgressBar.setProgress((int) ((float) downloaded / total * 100f));
                }
                if(mProgressText != null) {
                    float fileSize = (float)downloaded / 1024 / 1024;
                    DecimalFormat format = new DecimalFormat("#.00");
                    String formatSize = format.format(fileSize);

                    float totalSize = (float)total / 1024 / 1024;
                    String formatTotalSize = format.format(totalSize);
                    mProgressText.setText( "努力下载中..." + "(" + formatSize + "/" + formatTotalSize +"MB" + ")");
                }
            }

            @Override
            public void onComplete() {
                if (mProgressDialog != null) {
                    // Same button wired in showProgressDialog; changing its tag is what switches
                    // that listener to the install path.
                    final Button positiveBtn = mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveBtn.setTag("install");
                    positiveBtn.setText("安装");
                    if(mInstallPermissionListener != null) {
                        mInstallPermissionListener.onPermission();//直接触发安装权限
                    }
                }
            }
        });
        mAppDownloadManager.downloadApk(mInfo.apkUrl, null, null);
    }

    private boolean isDownloading() {
        return mAppDownloadManager != null && mAppDownloadManager.isLoading();
    }

    /**
     * These forward the host's lifecycle to the current download, if one was started.
     */
    public void onPause() {
        if(mAppDownloadManager != null) {
            mAppDownloadManager.onPause();
        }
    }

    public void onResume() {
        if(mAppDownloadManager != null) {
            mAppDownloadManager.onResume();
        }
    }

    public void onDestroy() {
        if(mAppDownloadManager != null) {
            mAppDownloadManager.onDestroy();
        }
        // Dropping the singleton discards all dialogs and download state.
        sInstance = null;
    }

    /**
     * Does nothing if no download was started on this instance.
     */
    public void installApk(final Activity activity) {
        if(mAppDownloadManager != null) {
            mAppDownloadManager.checkAndInstallApk( activity);
        }
    }

    /**
     * Hides the progress dialog while the tips show; cancel brings it back, and settings opens the
     * system page.
     */
    private void showPermissionTipsDialog(final Activity activity) {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        //提示用户打开权限
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("为了正常升级" + mInfo.appName + "，请点击设置按钮，允许安装未知来源应用，本功能只限用于" +mInfo.appName + "版本升级");
        builder.setCancelable(false);
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            // Only reached through onPermissionsDenied on Android O or later, which meets this API
            // level.
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startInstallPermissionSettingActivity(activity);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mProgressDialog != null)
                    mProgressDialog.show();
            }
        });
        mTipsDialog = builder.create();
        mTipsDialog.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Activity activity) {
        // Opens the unknown-sources page for this package; the outcome returns through
        // onActivityResult with REQ_CODE_REQUEST_INSTALL_PACKAGES.
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        activity.startActivityForResult(intent, REQ_CODE_REQUEST_INSTALL_PACKAGES);
    }

    //权限授予后的回调
    public void onPermissionsGranted(final Activity activity, int requestCode, List<String> perms) {
        Log.d(TAG, "permission granted " + perms.toString());
        if (requestCode == PERMISSION_REQUEST_INSTALL_PACKAGES) {
            installApk(activity);
        }
    }

    //权限被拒绝后的回调
    public void onPermissionsDenied(final Activity activity, int requestCode, List<String> perms) {
        Log.d(TAG, "permission denied " + perms.toString());
        if (requestCode == PERMISSION_REQUEST_INSTALL_PACKAGES) {
            // Below O the tips are skipped, since the settings page they lead to exists only from
            // O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showPermissionTipsDialog(activity);
            }
        }
    }

    /**
     * A RESULT_OK return from the settings page installs. For the installer request, a non-OK
     * result reshows the progress dialog and OK shows the tips dialog if one was built. A non-OK
     * return from settings shows the tips again.
     */
    public void onActivityResult(final Activity activity,int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_REQUEST_INSTALL_PACKAGES && resultCode == Activity.RESULT_OK) {
            installApk(activity);
        }else if(requestCode == AppDownloadManager.REQ_CODE_INSTALL_APP){
            if(resultCode != Activity.RESULT_OK)
            {
                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }
            }else{
                if(mTipsDialog != null)
                {
                    mTipsDialog.show();
                }
            }
        }else if (requestCode == REQ_CODE_REQUEST_INSTALL_PACKAGES) {
            if (mTipsDialog != null)
            {
                mTipsDialog.show();
            }
        }
    }
}
