package com.baidu.platformsdk.analytics;

/**
 * Tags of the analytics events.
 */
public class EventTags {

    /**
     * An event number gives its tag, for example 12 gives "bdp_event_12".
     */
    public static String of(int event) {
        return "bdp_event_" + event;
    }
}
