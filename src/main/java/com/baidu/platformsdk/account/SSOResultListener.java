/*
 * Receives the outcome of one single sign-on attempt, as a JSON result or a failure.
 */
package com.baidu.platformsdk.account;

import org.json.JSONObject;

public interface SSOResultListener {
    void onSuccess(JSONObject result);

    void onFail();
}
