package com.baidu.sapi2;

/**
 * Stand-in for the Baidu passport SDK's account: its session key and names.
 */
public class SapiAccount {
    public String bduss;
    public String username;
    public String displayname;
}
