/*
 * Downloads an APK through the system DownloadManager into the app's external downloads folder,
 * reports progress and completion to one listener, and opens the package installer for the
 * finished file. The constructor registers a ContentObserver on the downloads provider and a
 * completion broadcast receiver. onResume, onPause and onDestroy register and unregister both,
 * with mRegistered keeping each side from running twice. Each observer change re-queries the row
 * for mReqId and forwards bytes so far and the total, while the completion broadcast clears
 * mIsLoading. installApk picks a file Uri scheme by SDK level.
 */
package com.brarilio.lxgame;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

public class AppDownloadManager {
    public interface OnUpdateListener {
        void update(int currentSize, int totalSize);
        void onComplete();
    }

    /**
     * Single listener; when it is null, progress and completion are simply not reported.
     */
    private OnUpdateListener mUpdateListener;

    class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        /**
         * Fires for any change under the observed downloads Uri; updateView narrows it to the row
         * for mReqId.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateView();
        }
    }

    class DownloadReceiver extends BroadcastReceiver {
        /**
         * Runs for every ACTION_DOWNLOAD_COMPLETE broadcast it receives, without reading the
         * download id from the intent.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mUpdateListener != null) {
                mUpdateListener.onComplete();
            }
            mIsLoading = false;
        }
    }

    public static final String TAG = "AppDownloadManager";
    /**
     * Held weakly so this manager does not keep the Activity alive; every use goes through get().
     */
    private WeakReference<Activity> weakReference;
    private DownloadManager mDownloadManager;
    private DownloadChangeObserver mDownLoadChangeObserver;
    private DownloadReceiver mDownloadReceiver;
    /**
     * Passed to startActivityForResult in installApk so the host Activity can match the
     * installer's result in onActivityResult.
     */
    public static final int REQ_CODE_INSTALL_APP = 10088;
    /**
     * Id returned by enqueue; cancel, updateView and installApk all work on this one download, and
     * it stays 0 until downloadApk runs.
     */
    private long mReqId;
    private String mAppName;
    /**
     * True from enqueue until the completion broadcast arrives; cancel does not reset it.
     */
    private boolean mIsLoading;
    /**
     * Guards the register and unregister pair, since Android throws when unregistering a receiver
     * that is not registered.
     */
    private boolean mRegistered;

    public AppDownloadManager(Activity activity, String appName) {
        mAppName = appName;

        weakReference = new WeakReference<>(activity);
        mDownloadManager = (DownloadManager) weakReference.get().getSystemService(Context.DOWNLOAD_SERVICE);
        mDownLoadChangeObserver = new DownloadChangeObserver(new Handler());
        mDownloadReceiver = new DownloadReceiver();
        // Registers at construction, so a first onResume afterwards returns early.
        registerReceiver();
    }

    public void setUpdateListener(OnUpdateListener l) {
        mUpdateListener = l;
    }

    public void downloadApk(String apkUrl, String appName, String desc) {
        // The file name comes from mAppName given to the constructor; the appName parameter only
        // sets the notification title.
        File apkFile = new File(weakReference.get().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), mAppName + ".apk");
        if (apkFile.exists()) {
            // An earlier file of the same name is removed because installApk on Android 7.0+
            // rebuilds this exact path instead of asking DownloadManager for it.
            apkFile.delete();
        }
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(apkUrl));
        req.setTitle(appName);
        req.setDescription(desc);
        // Keeps the notification visible while running and after the download completes.
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        req.setDestinationInExternalFilesDir(weakReference.get(), Environment.DIRECTORY_DOWNLOADS, mAppName + ".apk");

        req.setMimeType("application/vnd.android.package-archive");
        // enqueue returns at once; progress then arrives through the observer and completion
        // through the receiver.
        mReqId = mDownloadManager.enqueue(req);

        mIsLoading = true;
    }

    public void cancel() {
        mDownloadManager.remove(mReqId);
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public void onResume() {
        registerReceiver();
    }

    public void onPause() {
        unregisterReceiver();
    }

    public void onDestroy() {
        unregisterReceiver();
    }

    private void registerReceiver() {
        if (mRegistered) {
            return;
        }
        mRegistered = true;
        // Passing true observes descendants too, so a change to any of this app's download rows
        // triggers updateView.
        weakReference.get().getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"),
                true, mDownLoadChangeObserver);
        //注册广播
        weakReference.get().registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void unregisterReceiver() {
        if (!mRegistered) {
            return;
        }
        mRegistered = false;
        weakReference.get().getContentResolver().unregisterContentObserver(mDownLoadChangeObserver);
        weakReference.get().unregisterReceiver(mDownloadReceiver);
    }

    /**
     * Slots hold bytes so far, total bytes and status, all 0 when no row matches; only the first
     * two reach the listener.
     */
    private void updateView() {
        int[] bytesAndStatus = new int[]{0, 0, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(mReqId);
        Cursor c = null;
        try {
            c = mDownloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                //已经下载的字节数
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                //总需下载的字节数
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                //状态所在的列索引
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (mUpdateListener != null) {
            // For example, a row with 5242880 bytes downloaded of 10485760 calls update(5242880,
            // 10485760).
            mUpdateListener.update(bytesAndStatus[0], bytesAndStatus[1]);
        }

        Log.i(TAG, "下载进度：" + bytesAndStatus[0] + "/" + bytesAndStatus[1]);
    }

    /**
     * On Android 8.0+ it installs only when the app may request package installs; otherwise
     * nothing happens and the caller has to obtain that permission.
     */
    public void checkAndInstallApk(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (activity.getPackageManager().canRequestPackageInstalls()) {
                installApk(activity);
            }
        } else {
            installApk(activity);
        }
    }

    public void installApk(Activity activity) {
        Log.d(TAG, "收到广播");
        Intent install = new Intent();
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setAction(Intent.ACTION_VIEW);
        Uri downloadFileUri = null;
        // Below 6.0 DownloadManager supplies the Uri directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            downloadFileUri = mDownloadManager.getUriForDownloadedFile(mReqId);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // On 6.0 to 6.x the local file is looked up and given as a file Uri; if no successful
            // download is found, the installer is not opened.
            File apk = queryDownloadedApk(activity, mReqId);
            if (apk == null) {
                return;
            }
            downloadFileUri = Uri.fromFile(apk);
        } else {
            // Android 7.0开始只能以内容提供者的路径来隐式启动安装, 否则报错:exposed beyond app through Intent.getData()
            String authority = activity.getPackageName() + ".fileProvider";
            File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), mAppName + ".apk");
            downloadFileUri = FileProvider.getUriForFile(activity, authority, apk);
            // Grants the installer access to the content Uri, which it could not read otherwise.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        Log.d(TAG, "下载完成了");
        install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
        activity.startActivityForResult(install, REQ_CODE_INSTALL_APP);
    }

    /**
     * 方法：queryDownloadedApk
     * 从下载管理器中查询已下载的文件，返回安装界面使用
     *
     * @param context           上下文
     * @param downloadApkId     下载任务Id
     * @return 下载文件
     */
    public static File queryDownloadedApk(Context context, long downloadApkId) {
        // Returns null when the id is -1, when no successful row matches, or when its local Uri is
        // empty.
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        File targetApkFile = null;
        if (downloadApkId != -1) {
            // 创建查询信息
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadApkId);
            // Filtering on STATUS_SUCCESSFUL makes pending, running or failed downloads return
            // null.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            // 执行查询
            Cursor cur = dm.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        // The local Uri's path part, for example from a file Uri, becomes the
                        // File.
                        targetApkFile = new File(Uri.parse(uriString).getPath());
                    }
                }
                cur.close();
            }
        }
        return targetApkFile;
    }

    public interface AndroidOInstallPermissionListener {
        void permissionSuccess();
        void permissionFail();
    }
}
