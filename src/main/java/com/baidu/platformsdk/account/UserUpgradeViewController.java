/*
 * Offers two upgrade choices and reports the chosen one to a listener. The logged-in button sends
 * the bduss of the current passport session, and the fast-upgrade button sends nothing. The
 * logged-in button is hidden when there is no session at initialisation. A status line, found when
 * the view is created, can be shown with a string resource and hidden again by the owner of the
 * screen.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.c.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

/**
 * Offers an old account the upgrade to a Baidu account: with the Baidu account already logged in,
 * or by fast registration.
 */
public class UserUpgradeViewController extends ViewController {

    public interface OnUserUpgradeActionListener {
        void onLoggedIn(String bduss);

        void onFastUpgrade();
    }

    /**
     * Read on each click, so it may be set at any time before the user taps.
     */
    private OnUserUpgradeActionListener listener;
    private TextView txtLoadStatus;

    public UserUpgradeViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    public void setOnUserUpgradeActionListener(OnUserUpgradeActionListener l) {
        listener = l;
    }

    @Override
    protected View onCreateView(Activity context) {
        View contentView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "bdp_view_controller_user_upgrade"), null);
        // The view is kept here so that the status methods can reach it without looking it up
        // again.
        txtLoadStatus = contentView.findViewById(ResourceUtils.getId(context, "txtLoadStatus"));
        return contentView;
    }

    @Override
    protected void onInitView(Activity context, View contentView) {
        // The session is captured once, here. A later login or logout changes neither the button's
        // visibility nor the bduss that a click sends.
        final SapiAccount session = SapiAccountManager.getInstance().getSession();
        View btnLoggedIn = contentView.findViewById(ResourceUtils.getId(context, "btnLoggedIn"));
        btnLoggedIn.setVisibility(session == null ? View.GONE : View.VISIBLE);
        btnLoggedIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends the bduss captured at initialisation, even if the session has changed
                    // since. The binding check then compares it with the current session.
                    listener.onLoggedIn(session.bduss);
                }
            }
        });
        contentView.findViewById(ResourceUtils.getId(context, "btnFastUpgrade")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFastUpgrade();
                }
            }
        });
    }

    /**
     * This needs onCreateView to have run, because txtLoadStatus is assigned only there.
     */
    public void loadStatusShow(int resId) {
        txtLoadStatus.setText(resId);
        txtLoadStatus.setVisibility(View.VISIBLE);
    }

    public void loadStatusHide() {
        txtLoadStatus.setVisibility(View.GONE);
    }
}
