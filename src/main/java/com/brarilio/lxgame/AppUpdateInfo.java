/*
 * Holds update fields: server version, APK URL, force flag and app name.
 */
package com.brarilio.lxgame;

public class AppUpdateInfo {
    public String versionServer;
    public String apkUrl;
    public boolean force;
    public String appName;
}
