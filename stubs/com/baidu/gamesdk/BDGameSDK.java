package com.baidu.gamesdk;

import android.app.Application;

/**
 * Stand-in for the Baidu game SDK (sign-in and billing service), which is not served here.
 * It only keeps the application it is set up with, so a run can see that the setup happened.
 */
public class BDGameSDK {

    public static Application application;

    public static void initApplication(Application app) {
        application = app;
    }
}
