package com.baidu.sumeru.sso.aidl;

import com.baidu.sumeru.sso.aidl.BaiduSSOInfoListener;

interface BaiduSSOInfo {
    void registerCallback(BaiduSSOInfoListener listener);
    void unregisterCallback(BaiduSSOInfoListener listener);
    void getInfo(String clientAppId);
}
