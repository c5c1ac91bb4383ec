package com.baidu.sapi2;

/**
 * Stand-in for the Baidu passport SDK's account manager (a sign-in service, not served here):
 * it holds the account of the current session.
 */
public class SapiAccountManager {

    private static SapiAccountManager sInstance;

    private final SapiAccountService accountService = new SapiAccountService(this);
    private SapiAccount session;

    public static synchronized SapiAccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new SapiAccountManager();
        }
        return sInstance;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }

    public SapiAccount getSession() {
        return session;
    }

    void setSession(SapiAccount account) {
        session = account;
    }
}
