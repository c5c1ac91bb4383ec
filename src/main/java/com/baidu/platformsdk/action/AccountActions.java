/*
 * Reads the login type from application meta-data. It runs a PreAction only when a connected
 * network exists, and it checks a bduss against the current passport session when binding. Both
 * bind methods ignore the context and the login context and share one check, so their result
 * depends only on the bduss and the session. Results go back through ICallback, with code 0 on
 * success or one of the error codes below.
 */
package com.baidu.platformsdk.action;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

/**
 * Account actions: the login type, the network pre-check and binding an old account to a Baidu one.
 */
public class AccountActions {

    /** Application meta-data that selects the login: 1 DK, 2 91, anything else Baidu. */
    public static final String META_LOGIN_TYPE = "bdp_login_type";

    /**
     * Error codes given to PreAction.onPreActionFail and ICallback. Code 0 means success.
     */
    public static final int ERROR_NO_NETWORK = 1000;
    public static final int ERROR_NOT_LOGGED_IN = 1001;
    public static final int ERROR_SESSION_EXPIRED = 1002;

    /**
     * Returns 0 when the package or its meta-data is missing. Bundle.getInt also gives 0 when the
     * key is absent, so all of these cases fall to the Baidu login.
     */
    public static int getLoginType(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? 0 : metaData.getInt(META_LOGIN_TYPE);
        } catch (PackageManager.NameNotFoundException ex) {
            return 0;
        }
    }

    public static void execute(Context context, PreAction preAction) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts the same as no network.
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            preAction.execute(context);
        } else {
            preAction.onPreActionFail(context, ERROR_NO_NETWORK, "网络未连接，请检查网络设置");
        }
    }

    /** Binds a 91 account to the Baidu account of bduss. */
    public static void bind91Account(Context context, LoginContext loginContext, String bduss, ICallback<Object> callback) {
        bind(bduss, callback);
    }

    /** Binds a DK account to the Baidu account of bduss. */
    public static void bindDKAccount(Context context, LoginContext loginContext, String bduss, ICallback<Object> callback) {
        bind(bduss, callback);
    }

    /**
     * The checks run in this order. An empty or null bduss gives 1001. No session, or a session
     * with a different bduss, gives 1002. A match gives 0 with a LoginContext made from the
     * session's username and display name. Example: bduss "a" against a session bduss of "b" gives
     * 1002.
     */
    private static void bind(String bduss, ICallback<Object> callback) {
        SapiAccount session = SapiAccountManager.getInstance().getSession();
        if (TextUtils.isEmpty(bduss)) {
            callback.onCallback(ERROR_NOT_LOGGED_IN, "请先登录百度账号", null);
        } else if (session == null || !bduss.equals(session.bduss)) {
            callback.onCallback(ERROR_SESSION_EXPIRED, "百度账号登录已失效，请重新登录", null);
        } else {
            callback.onCallback(0, "绑定成功", new LoginContext(session.username, session.displayname));
        }
    }
}
