package com.baidu.sumeru.sso;

import android.os.RemoteException;

import com.baidu.sumeru.sso.aidl.BaiduSSOInfo;
import com.baidu.sumeru.sso.aidl.BaiduSSOInfoListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SSO service that an installed Baidu app exports (a sign-in service, not rebuilt):
 * it holds the JSON of the logged-in account, or none, and answers getInfo through the registered
 * listeners. A host binds it to SSOHost's intents through its own service registration.
 */
public class SSOInfoService extends BaiduSSOInfo.Stub {

    private final String accountJson;
    private final List<BaiduSSOInfoListener> listeners = new ArrayList<BaiduSSOInfoListener>();

    public SSOInfoService(String accountJson) {
        this.accountJson = accountJson;
    }

    @Override
    public void registerCallback(BaiduSSOInfoListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterCallback(BaiduSSOInfoListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void getInfo(String clientAppId) throws RemoteException {
        String answer = accountJson != null ? accountJson
                : "{\"error_code\":1,\"error_msg\":\"no account logged in\"}";
        for (BaiduSSOInfoListener listener : new ArrayList<BaiduSSOInfoListener>(listeners)) {
            listener.onResult(answer);
        }
    }
}
