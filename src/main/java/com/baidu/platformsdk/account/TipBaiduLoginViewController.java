/*
 * Shows an account name and a serial name in a layout and forwards its OK button to an optional
 * listener. Both names are fixed at construction and written into the views once, when the view is
 * first initialised. The listener is read at click time, so it may be set before or after the view
 * exists.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.c.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * Asks the user of an old account to log in with a Baidu account.
 */
public class TipBaiduLoginViewController extends ViewController {

    /**
     * Callback for the OK button, which is the only control this screen wires.
     */
    public interface OnOkClickListener {
        void onClick();
    }

    private String accountName;
    private String serialName;
    private OnOkClickListener onOkClickListener;

    /**
     * Subclasses reuse this constructor and onInitView with their own layout, so that layout needs
     * the same three view ids.
     */
    public TipBaiduLoginViewController(ViewControllerManager viewControllerManager, String accountName, String serialName) {
        super(viewControllerManager);
        this.accountName = accountName;
        this.serialName = serialName;
    }

    public void setOnOkClickListener(OnOkClickListener l) {
        onOkClickListener = l;
    }

    @Override
    protected View onCreateView(Activity context) {
        return LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bdp_view_controller_tip_baidu_login"), null);
    }

    @Override
    protected void onInitView(Activity context, View contentView) {
        ((TextView) contentView.findViewById(ResourceUtils.getId(context, "txtAccountName"))).setText(accountName);
        ((TextView) contentView.findViewById(ResourceUtils.getId(context, "txtSerialName"))).setText(serialName);
        contentView.findViewById(ResourceUtils.getId(context, "btnOk")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicking OK does nothing.
                if (onOkClickListener != null) {
                    onOkClickListener.onClick();
                }
            }
        });
    }
}
