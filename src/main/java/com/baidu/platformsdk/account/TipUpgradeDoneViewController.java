package com.baidu.platformsdk.account;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.platformsdk.c.ResourceUtils;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * Tells the user that the account was upgraded to the Baidu account shown; the same two names and
 * OK button as the login tip, in its own layout.
 */
public class TipUpgradeDoneViewController extends TipBaiduLoginViewController {

    /**
     * username and domain take the places of the account and serial names, so they show in
     * txtAccountName and txtSerialName.
     */
    public TipUpgradeDoneViewController(ViewControllerManager viewControllerManager, String username, String domain) {
        super(viewControllerManager, username, domain);
    }

    @Override
    protected View onCreateView(Activity context) {
        // Only the layout differs. It needs the same txtAccountName, txtSerialName and btnOk ids,
        // because the inherited onInitView looks them up.
        return LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bdp_view_controller_tip_upgrade_done"), null);
    }
}
