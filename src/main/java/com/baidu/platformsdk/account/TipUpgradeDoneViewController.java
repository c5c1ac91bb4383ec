package com.baidu.platformsdk.account;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.c.a;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * Tells the user that the account was upgraded to the Baidu account shown.
 */
public class TipUpgradeDoneViewController extends ViewController {

    public interface OnOkClickListener {
        void onClick();
    }

    private String username;
    private String domain;
    private OnOkClickListener onOkClickListener;

    public TipUpgradeDoneViewController(ViewControllerManager viewControllerManager, String username, String domain) {
        super(viewControllerManager);
        this.username = username;
        this.domain = domain;
    }

    public void setOnOkClickListener(OnOkClickListener l) {
        onOkClickListener = l;
    }

    @Override
    protected View onCreateView(Activity context) {
        return LayoutInflater.from(context).inflate(a.e(context, "bdp_view_controller_tip_upgrade_done"), null);
    }

    @Override
    protected void onInitView(Activity context, View contentView) {
        ((TextView) contentView.findViewById(a.a(context, "txtUsername"))).setText(username);
        ((TextView) contentView.findViewById(a.a(context, "txtDomain"))).setText(domain);
        contentView.findViewById(a.a(context, "btnOk")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOkClickListener != null) {
                    onOkClickListener.onClick();
                }
            }
        });
    }
}
