/*
 * Static helpers for the update flow: a dot-separated numeric version comparison, reads of the
 * installed package's version code and name, and an AsyncTask that fetches a remote file's size
 * and passes it to a listener on the main thread. None of them keep state between calls.
 */
package com.brarilio.lxgame;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LXGameUtils {

    public interface OnFileSizeGetListener {
        void onLoaded(int size);
    }

    private static final String TAG = "LXGameUtils";

    // 返回1表示 v1比v2高;返回-1表示 v1比v2低;返回0 v1等于v2
    public static int VersionComparison(String v1, String v2) {
        // Segments are compared as integers, so 1.2.10 against 1.2.9 returns 1 at the third
        // segment. If all shared segments match, the longer string wins: 1.2 against 1.2.0 returns
        // -1. A non-numeric or empty segment, as in 1..2, makes parseInt throw
        // NumberFormatException.
        if (v1 == null || v1.length() == 0
                || v2 == null || v2.length() == 0) {
            throw new IllegalArgumentException("Invalid parameter!");
        }
        int index1 = 0;
        int index2 = 0;
        while (index1 < v1.length() && index2 < v2.length()) {
            int[] num1 = getValue(v1, index1);
            int[] num2 = getValue(v2, index2);

            if (num1[0] < num2[0]) {
                return -1;
            } else if (num1[0] > num2[0]) {
                return 1;
            } else {
                // Steps past the dot that ended each segment; at the string's end this lands one
                // past the length, which ends the loop.
                index1 = num1[1] + 1;
                index2 = num2[1] + 1;
            }
        }
        if (index1 >= v1.length() && index2 >= v2.length()) {
            return 0;
        }
        if (index1 < v1.length()) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Returns the segment's value and the index of the dot or string end that stopped the scan;
     * getValue("10.3", 0) gives {10, 2}.
     */
    private static int[] getValue(String v, int start) {
        int[] valueIndex = new int[2];
        StringBuilder sb = new StringBuilder();
        int index = start;
        while (index < v.length() && v.charAt(index) != '.') {
            sb.append(v.charAt(index));
            index++;
        }
        valueIndex[0] = Integer.parseInt(sb.toString());
        valueIndex[1] = index;
        return valueIndex;
    }

    public static long getAppVersionCode(Context context) {
        // Stays 0 if the package lookup fails.
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Below P only the int versionCode field exists; from P, getLongVersionCode also
            // carries the major version bits.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.versionCode;
            }
            else
            {
                appVersionCode = packageInfo.getLongVersionCode();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return appVersionCode;
    }

    public static String getAppVersionName(Context context) {
        // Returned when the package lookup fails.
        String appVersionName = "1.0.0";
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return appVersionName;
    }

    public static void getRemoteFileSize(String fileUrl, final OnFileSizeGetListener listener) {
        // Null or empty throws at once; otherwise the size arrives later through the listener.
        if (TextUtils.isEmpty(fileUrl)) {
            throw new NullPointerException("file url is empty.");
        }

        new GetUrlFileSizeTask(listener).execute(fileUrl);
    }

    public static class GetUrlFileSizeTask extends AsyncTask<String, String, Integer> {

        private OnFileSizeGetListener mListener;

        private GetUrlFileSizeTask(OnFileSizeGetListener listener) {
            mListener = listener;
        }

        /**
         * Runs off the main thread. It yields 0 for a malformed URL or an I/O error, and
         * getContentLength gives -1 when the server sends no length.
         */
        @Override
        protected Integer doInBackground(String... urls) {
            URL url = null;
            try {
                url = new URL(urls[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (url == null) {
                return 0;
            }
            int size = 0;
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                size = connection.getContentLength();
                connection.disconnect();
                Log.d(TAG, "文件大小为：" + size + "byte");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return size;
        }

        @Override
        protected void onPostExecute(Integer size) {
            super.onPostExecute(size);
            if (mListener != null) {
                mListener.onLoaded(size);
            }
        }
    }

    /**
     * Fixed string, independent of the installed package; checkAppVersion uses the Context
     * overload instead.
     */
    public static String getAppVersionName()
    {
        return "1.0.4";
    }

}
