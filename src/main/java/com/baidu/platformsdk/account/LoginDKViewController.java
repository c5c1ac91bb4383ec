/*
 * Shows the DK login screen, built only from a layout resolved by name. Initialisation leaves the
 * view as inflated.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.platformsdk.c.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * The DK login screen.
 */
public class LoginDKViewController extends ViewController {

    public LoginDKViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity context) {
        // The view is inflated without a parent, since the manager installs it as the activity's
        // content.
        return LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bdp_view_controller_login_dk"), null);
    }

    @Override
    protected void onInitView(Activity context, View contentView) {
    }
}
