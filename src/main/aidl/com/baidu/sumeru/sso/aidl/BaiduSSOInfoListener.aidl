package com.baidu.sumeru.sso.aidl;

interface BaiduSSOInfoListener {
    void onResult(String result);
}
