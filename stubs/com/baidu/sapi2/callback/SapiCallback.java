package com.baidu.sapi2.callback;

/**
 * Stand-in for the Baidu passport SDK's callback of one request.
 */
public interface SapiCallback<R> {
    void onStart();

    void onSuccess(R result);

    void onFailure(R result);

    void onFinish();
}
