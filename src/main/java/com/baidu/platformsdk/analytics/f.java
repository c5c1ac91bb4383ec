package com.baidu.platformsdk.analytics;

/**
 * Tags of the analytics events.
 */
public class f {

    public static String c(int event) {
        return "bdp_event_" + event;
    }
}
