package com.baidu.platformsdk.account.coder;

/**
 * The logged-in account; getNames() gives its names, or null when it has none.
 */
public class LoginContext {

    private Names names;

    /**
     * The only constructor always builds Names, so getNames() never returns null here. Either name
     * may still be null.
     */
    public LoginContext(String accountName, String secondName) {
        this.names = new Names(accountName, secondName);
    }

    public Names getNames() {
        return names;
    }

    public static class Names {
        private String accountName;
        private String secondName;

        Names(String accountName, String secondName) {
            this.accountName = accountName;
            this.secondName = secondName;
        }

        /** The account name. */
        public String getAccountName() {
            return accountName;
        }

        /** The serial name or domain. */
        public String getSecondName() {
            return secondName;
        }
    }
}
