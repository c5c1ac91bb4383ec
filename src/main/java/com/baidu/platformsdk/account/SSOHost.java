/*
 * Obtains a JSON result from an external service in one of three fixed packages, bound through an
 * action intent. bind starts the connection and a 15-second timer. onServiceConnected registers a
 * callback stub and calls getInfo with sClientAppID. onResult turns a JSON object without
 * error_code into a success and anything else into a failure. Timeout, bind failure and remote
 * exceptions also fail. Every listener call is moved to the main thread, and eventDispatched lets
 * only the first outcome through. Each path ends in destroyOnUi, which stops the timer,
 * unregisters the callback and unbinds.
 */
package com.baidu.platformsdk.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.sumeru.sso.aidl.BaiduSSOInfo;
import com.baidu.sumeru.sso.aidl.BaiduSSOInfoListener;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SSOHost {
    /**
     * Each factory method uses these action and package names as a matched pair, and bind sets
     * both on the intent so the action is resolved only inside that package.
     */
    private static final String ACTION_NAME_APP_SEARCH =
            "com.baidu.appsearch.action.HandleSSOService";
    private static final String ACTION_NAME_SEARCH_BOX =
            "com.baidu.searchbox.action.HandleSSOService";
    private static final String ACTION_NAME_TIEBA =
            "com.baidu.tieba.sso.HandleSSOService";

    private static final String PACKAGE_NAME_APP_SEARCH =
            "com.baidu.appsearch";
    private static final String PACKAGE_NAME_SEARCH_BOX =
            "com.baidu.searchbox";
    private static final String PACKAGE_NAME_TIEBA = "com.baidu.tieba";

    /**
     * 15 * 1000 = 15000 ms, counted from a successful bindService call rather than from the
     * connection, so a slow service start uses up part of this window.
     */
    private static final long RESULT_TIMEOUT_MILLIS = 15 * 1000;

    /**
     * Static and shared by every host; the value current when onServiceConnected runs is the one
     * sent to getInfo.
     */
    public static String sClientAppID = "0";

    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    private String actionName;
    private String packageName;
    private InternalServiceConnection conn;
    private ResultTimeout resultTimeout;
    /**
     * userCanceled only silences the listener and does not stop eventDispatched being set;
     * eventDispatched makes the first of success or failure win and drops the other.
     */
    private boolean userCanceled = false;
    private boolean eventDispatched = false;
    private SSOResultListener listener;

    /**
     * Posted on the main-looper handler, so it runs on the main thread; it clears resultTimeout
     * first, so the destroy that follows skips removeCallbacks for a runnable that already ran.
     */
    private class ResultTimeout implements Runnable {

        @Override
        public void run() {
            LogUtils.d(SSOHost.class.getSimpleName(), "SSO: " + actionName
                            + ", Result: service time out.");

            resultTimeout = null;
            dispatchFailEvent();
            dispatchDestroy();
        }
    }

    public static SSOHost newBaiduSearchBoxHost(Context context) {
        return new SSOHost(context.getApplicationContext(),
                ACTION_NAME_SEARCH_BOX, PACKAGE_NAME_SEARCH_BOX);
    }

    public static SSOHost newBaiduAppSearchHost(Context context) {
        return new SSOHost(context.getApplicationContext(),
                ACTION_NAME_APP_SEARCH, PACKAGE_NAME_APP_SEARCH);
    }

    public static SSOHost newTiebaAppHost(Context context) {
        return new SSOHost(context.getApplicationContext(),
                ACTION_NAME_TIEBA, PACKAGE_NAME_TIEBA);
    }

    private SSOHost(Context context, String actionName, String packageName) {
        this.context = context;
        this.actionName = actionName;
        this.packageName = packageName;
    }

    public void setSSOResultListener(SSOResultListener l) {
        listener = l;
    }

    /**
     * Set the listener before calling this: when bindService returns false on the main thread, the
     * failure is delivered synchronously before false is returned. A true result only means
     * binding started, and the outcome arrives later through the listener.
     */
    public boolean bind() {
        Intent intent = new Intent(actionName);
        intent.setPackage(packageName);
        conn = new InternalServiceConnection();

        LogUtils.d(SSOHost.class.getSimpleName(), "SSO: " + actionName
                + ", START!");
        if (!context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            // Service端未找到.
            LogUtils.d(SSOHost.class.getSimpleName(), "SSO: " + actionName
                    + ", Result: service not found.");
            dispatchFailEvent();
            dispatchDestroy();
            return false;
        }

        // 设置超时计时器.
        resultTimeout = new ResultTimeout();
        handler.postDelayed(resultTimeout, RESULT_TIMEOUT_MILLIS);
        return true;
    }

    /**
     * Marks the host canceled so any later apply step consumes the event silently, then tears down
     * at once on the calling thread.
     */
    public void cancel() {
        userCanceled = true;
        destroyOnUi();
    }

    /**
     * Schedules work only when a listener is set at call time; off the main thread it posts, so
     * the eventDispatched check and the listener call always run on the main thread.
     */
    private void dispatchFailEvent() {
        if (listener != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                applyFailEvent();
            } else {
                handler.post(new Runnable() {
                    public void run() {
                        applyFailEvent();
                    }
                });
            }
        }
    }

    /**
     * Sets eventDispatched even when canceled or without a listener, so a result arriving after
     * cancel still blocks any later event.
     */
    private void applyFailEvent() {
        if (eventDispatched)
            return;

        eventDispatched = true;
        if (listener != null && !userCanceled) {
            listener.onFail();
        }
    }

    private void dispatchSuccessEvent(final JSONObject ssoResult) {
        if (listener != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                applySuccessEvent(ssoResult);
            } else {
                handler.post(new Runnable() {
                    public void run() {
                        applySuccessEvent(ssoResult);
                    }
                });
            }
        }
    }

    private void applySuccessEvent(JSONObject ssoResult) {
        if (eventDispatched)
            return;

        eventDispatched = true;
        if (listener != null && !userCanceled) {
            listener.onSuccess(ssoResult);
        }
    }

    private void dispatchDestroy() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            destroyOnUi();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    destroyOnUi();
                }
            });
        }
    }

    /**
     * Repeat calls do nothing because both references are nulled after use. Exceptions from
     * unregistering or unbinding are caught, so conn is still cleared.
     */
    private void destroyOnUi() {
        if (resultTimeout != null) {
            handler.removeCallbacks(resultTimeout);
            resultTimeout = null;
        }
        if (conn != null) {
            try {
                conn.cancelRequest();
                context.unbindService(conn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            conn = null;
        }
    }

    private class InternalServiceConnection implements ServiceConnection {
        private BaiduSSOInfo ssoInfo;
        /**
         * Created once and reused if the service reconnects, so cancelRequest unregisters the same
         * stub that was registered.
         */
        private BaiduSSOInfoListener.Stub listener;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(SSOHost.class.getSimpleName(), "SSO: " + actionName
                    + ", service connected.");
            ssoInfo = BaiduSSOInfo.Stub.asInterface(service);
            try {
                if (listener == null)
                    listener = new InternalBaiduSSOInfoListener();
                ssoInfo.registerCallback(listener);
                // The callback is registered before the request is sent, so the reply to getInfo
                // has a receiver.
                ssoInfo.getInfo(sClientAppID);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(SSOHost.class.getSimpleName(), "SSO: " + actionName
                        + ", service connect exception: " + e.getMessage());
                dispatchFailEvent();
                dispatchDestroy();
            }
        }

        public void cancelRequest() {
            if (ssoInfo != null) {
                try {
                    ssoInfo.unregisterCallback(listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(SSOHost.class.getSimpleName(), "SSO: " + actionName
                    + ", service disconnected.");
            // With ssoInfo cleared, cancelRequest skips the unregister call on a binder that is
            // gone.
            ssoInfo = null;
        }
    }

    private class InternalBaiduSSOInfoListener extends BaiduSSOInfoListener.Stub {

        @Override
        public void onResult(String result) throws RemoteException {
            LogUtils.d(SSOHost.class.getSimpleName(), "SSO: " + actionName
                    + ", Result:" + result);

            if (result != null)
                result = result.trim();
            if (!TextUtils.isEmpty(result)) {
                try {
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject jo = (JSONObject) json;
                        if (!jo.has("error_code")) {
                            dispatchSuccessEvent(jo);
                            dispatchDestroy();
                            // Returning here keeps the failure calls below from also running after
                            // a success.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(SSOHost.class.getSimpleName(), "SSO: " + actionName
                            + ", service connect exception: " + e.getMessage());
                }
            }

            dispatchFailEvent();
            dispatchDestroy();
        }
    }
}
