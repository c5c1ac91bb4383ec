package com.baidu.sapi2;

import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.FastRegResult;

import java.util.UUID;

/**
 * Stand-in for the Baidu passport SDK's account service: fast registration makes a new account
 * here and makes it the session.
 */
public class SapiAccountService {

    private final SapiAccountManager manager;
    private int registered;

    SapiAccountService(SapiAccountManager manager) {
        this.manager = manager;
    }

    public void fastReg(SapiCallback<FastRegResult> callback) {
        callback.onStart();
        SapiAccount account = new SapiAccount();
        account.bduss = UUID.randomUUID().toString();
        account.username = "bd_user_" + (++registered);
        account.displayname = account.username;
        manager.setSession(account);
        FastRegResult result = new FastRegResult();
        result.setResultMsg("注册成功");
        callback.onSuccess(result);
        callback.onFinish();
    }
}
