/*
 * Builds the no-bind notice from a layout resolved by name at runtime and wires its two buttons:
 * close goes back or ends the activity, and OK swaps in a login controller.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.c.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * Shown when a third-party login has no bound account; OK moves to the login screen chosen by AccountActions.getLoginType,
 * replacing this one.
 */
public class ThirdPartyNoBindViewController extends ViewController {

    private ImageView imgClose;
    private Button btnOk;

    public ThirdPartyNoBindViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity context) {

        View contentView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "bdp_view_controller_account_third_party_no_bind"), null);

        // Both views are found through id names resolved by ResourceUtils, so these names must
        // match the ids in the inflated layout.
        imgClose = contentView.findViewById(ResourceUtils.getId(context, "imgClose"));
        btnOk = contentView.findViewById(ResourceUtils.getId(context, "btnOk"));

        return contentView;
    }

    @Override
    protected void onInitView(Activity context, View contentView) {

        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes back when showPrevious returns true; a false result means nothing was
                // shown, so the hosting activity is finished instead.
                if (!showPrevious(null)) {
                    finishActivityFromController();
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewController curViewController;
                Bundle nextBundle = null;
                // Type 1 picks LoginDKViewController with a null bundle, type 2 picks
                // Login91ViewController with bundle_key_index 0, and any other value falls back to
                // LoginBaiduViewNewControllerFt with a null bundle.
                switch (AccountActions.getLoginType(getContext())) {
                    case 1:
                        curViewController = new LoginDKViewController(
                                getViewControllerManager());
                        break;
                    case 2:
                        curViewController = new Login91ViewController(
                                getViewControllerManager());
                        nextBundle = new Bundle();
                        nextBundle.putInt("bundle_key_index", 0);
                        break;
                    default:
                        curViewController = new LoginBaiduViewNewControllerFt(
                                getViewControllerManager());
                        break;
                }
                showNextWithoutStackFromController(curViewController, nextBundle);
            }
        });

    }

}
