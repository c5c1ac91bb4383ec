/*
 * Moves an old 91 or DK login to a full account through a chain of view controllers.
 * tip91UserToUpgrade and tipDKUserToUpgrade show the upgrade screen, where the user either logs
 * in, giving a bduss, or picks fast upgrade. Fast upgrade reuses a held bduss or gets one by SMS
 * fast registration. bindBaiduAccount then submits loginContext with that bduss and, on success,
 * shows a done screen or sets a result of code 0 directly. tipBaiduLogin instead shows a tip that
 * leads to a login page. bduss is the state shared across steps, and userUpgradeViewController
 * must be set by a tip*ToUpgrade call before any step that shows or hides its loading status.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.action.PreAction;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.EventTags;
import com.baidu.platformsdk.c.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.SmsUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.FastRegResult;

/**
 * 管理升级账户相关流程
 * 提示用户使用百度账户登录
 * 提示用户使用完全体账户升级
 * 提示用户已经升级完成
 */
public class UserUpgradeFlow {
    /**
     * 91账号
     */
    private static final int USER_TYPE_91 = 1;
    /**
     * 多酷账号
     */
    private static final int USER_TYPE_DK = 2;

    /**
     * The login being upgraded; it is passed with bduss to bind91Account or bindDKAccount and
     * supplies the names shown by tipBaiduLogin.
     */
    private LoginContext loginContext;

    private ViewControllerManager manager;

    /**
     * 升级账户页面controller引用（用来显示进度条）
     */
    private UserUpgradeViewController userUpgradeViewController;

    /**
     * Starts null and is filled either by a completed login or from the session after fast
     * registration; once set, fast upgrade skips registration and binds at once.
     */
    private String bduss;

    public UserUpgradeFlow(ViewControllerManager manager, LoginContext loginContext) {
        this.manager = manager;
        this.loginContext = loginContext;
        this.bduss = null;
    }

    /**
     * 提示用户使用百度账号登录。
     */
    public void tipBaiduLogin() {
        // Empty strings are kept when loginContext or its names object is null.
        String accountName = "";
        String serialName = "";
        if (loginContext != null && loginContext.getNames() != null) {
            accountName = loginContext.getNames().getAccountName();
            serialName = loginContext.getNames().getSecondName();
        }
        TipBaiduLoginViewController tipBDViewCt = new TipBaiduLoginViewController(manager, accountName, serialName);
        tipBDViewCt.setOnOkClickListener(new TipBaiduLoginViewController.OnOkClickListener() {
            @Override
            public void onClick() {
                // Passing true makes jumpToLoginPage put bundle_key_index 0 into the bundle for
                // the DK and 91 login pages.
                jumpToLoginPage(true);
            }
        });
        manager.showNextWithoutStack(tipBDViewCt, null);
    }

    /**
     * 用于提示91登录成功的老用户绑定完全体百度账号。
     */
    public void tip91UserToUpgrade() {
        TagRecorder.onTag(manager.getActivity(), EventTags.of(12));
        // Each tip*ToUpgrade call replaces this field, so loading status calls always reach the
        // most recently created upgrade screen; the two methods differ only in the user type their
        // callbacks pass on.
        userUpgradeViewController = new UserUpgradeViewController(manager);
        userUpgradeViewController.setOnUserUpgradeActionListener(new UserUpgradeViewController.OnUserUpgradeActionListener() {
            @Override
            public void onLoggedIn(String bduss) {
                UserUpgradeFlow.this.bduss = bduss;
                bindBaiduAccount(USER_TYPE_91);
            }

            @Override
            public void onFastUpgrade() {
                oneKeyUpgrade(USER_TYPE_91);
            }
        });
        manager.showNext(userUpgradeViewController, null);

    }

    /**
     * 用于提示多酷登录成功的老用户绑定完全体百度账号。
     */
    public void tipDKUserToUpgrade() {
        TagRecorder.onTag(manager.getActivity(), EventTags.of(12));
        userUpgradeViewController = new UserUpgradeViewController(manager);
        userUpgradeViewController.setOnUserUpgradeActionListener(new UserUpgradeViewController.OnUserUpgradeActionListener() {
            @Override
            public void onLoggedIn(String bduss) {
                UserUpgradeFlow.this.bduss = bduss;
                bindBaiduAccount(USER_TYPE_DK);
            }

            @Override
            public void onFastUpgrade() {
                oneKeyUpgrade(USER_TYPE_DK);
            }
        });
        manager.showNext(userUpgradeViewController, null);
    }

    /**
     * 提示升级完成界面
     */
    private void tipUpgradeSuccess(String username, String domain) {
        TipUpgradeDoneViewController tipDoneViewCt =
                new TipUpgradeDoneViewController(manager, username, domain);
        tipDoneViewCt.setOnOkClickListener(new TipUpgradeDoneViewController.OnOkClickListener() {
            @Override
            public void onClick() {
                // The successful result is set only from this OK button when the bind result
                // carries names; without names, bindBaiduAccount sets it directly.
                notifyLoginSuccess();
            }
        });
        manager.showNextWithoutStack(tipDoneViewCt, null);
    }

    /**
     * 跳到下个登录界面
     *
     * @param clearUsername 是否清空账户信息
     */
    private void jumpToLoginPage(boolean clearUsername) {
        ViewController curViewController;
        // Unlike the OK handler in ThirdPartyNoBindViewController, the bundle is always created
        // here: it gets bundle_key_index 0 only for login types 1 and 2 with clearUsername true,
        // and the default page receives it empty.
        Bundle nextBundle = new Bundle();
        switch (AccountActions.getLoginType(manager.getActivity())) {
            case 1:
                curViewController = new LoginDKViewController(manager);
                if (clearUsername) {
                    nextBundle.putInt("bundle_key_index", 0);
                }
                break;
            case 2:
                curViewController = new Login91ViewController(manager);
                if (clearUsername) {
                    nextBundle.putInt("bundle_key_index", 0);
                }
                break;
            default:
                curViewController = new LoginBaiduViewNewControllerFt(manager);
                break;
        }
        manager.showNextWithoutStack(curViewController, nextBundle);
    }

    /**
     * 快速升级
     */
    private void oneKeyUpgrade(final int userType) {
        TagRecorder.onTag(manager.getActivity(), EventTags.of(13));
        // Fast registration runs only when there is no bduss yet and the SIM can send an SMS; otherwise it
        // binds with the existing bduss, or shows the "cannot send sms" message.
        if (TextUtils.isEmpty(bduss) && SmsUtils.canSendSms(manager.getActivity())) {
            // This loading status is hidden either by onPreActionFail or by fastReg's onFinish.
            userUpgradeViewController.loadStatusShow(
                    ResourceUtils.getStringId(manager.getActivity(), "bdp_dialog_loading_upgrading"));
            PreAction preAction = new PreAction(manager.getActivity()) {

                @Override
                protected void onPreActionFail
                        (Context context, int errorCode, String errorMsg) {
                    ToastUtils.show(context, errorMsg);
                    userUpgradeViewController.loadStatusHide();
                }

                @Override
                protected void execute(Context context) {
                    fastReg(userType);
                }
            };
            AccountActions.execute(manager.getActivity(), preAction);
        } else if (!TextUtils.isEmpty(bduss)) {
            bindBaiduAccount(userType);
            LogUtils.d(getClass(), "bduss is not null.");
        } else {
            LogUtils.d(getClass(), "can't send sms.");
            ToastUtils.show(manager.getActivity(), ResourceUtils.getStringId(manager.getActivity(), "bdp_account_upgrade_fast_can_not_send_sms"));
        }
    }

    private void fastReg(final int userType) {
        SapiAccountManager.getInstance().getAccountService().fastReg(
                new SapiCallback<FastRegResult>() {
                    @Override
                    public void onSuccess(FastRegResult result) {
                        LogUtils.i("BaiduPlatformSDK", "pass fastReg success");
                        TagRecorder.onTag(manager.getActivity(),
                                EventTags.of(99));

                        // fastReg's result is not used for the bduss; it is read from the current
                        // session, and a missing session is reported as a registration error
                        // without binding.
                        SapiAccount session = SapiAccountManager.getInstance().getSession();
                        if (session != null) {
                            UserUpgradeFlow.this.bduss = session.bduss;
                            bindBaiduAccount(userType);
                        } else {
                            ToastUtils.show(manager.getActivity(), ResourceUtils.getStringId(manager.getActivity(), "bdp_error_fail_register"));
                        }
                    }

                    @Override
                    public void onFailure(FastRegResult result) {
                        LogUtils.i("BaiduPlatformSDK", "pass fastReg fail");
                        if (result != null) {
                            ToastUtils.show(manager.getActivity(), result.getResultMsg());
                        }
                        TagRecorder.onTag(manager.getActivity(),
                                EventTags.of(45));
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {
                        // The loading status from oneKeyUpgrade is hidden here rather than in
                        // onSuccess or onFailure.
                        userUpgradeViewController.loadStatusHide();
                    }
                });
    }

    private void bindBaiduAccount(final int userType) {
        ICallback callback = new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {
                // Success needs both code 0 and LoginContext data; code 0 with other data is
                // treated as failure and shows resultDesc. Example: code 1200 is tagged with
                // EventTags.of(15) and then toasted, while code 5 is only toasted.
                if (resultCode == 0 && data instanceof LoginContext) {
                    final LoginContext loginContextResult = (LoginContext) data;
                    TagRecorder.onTag(manager.getActivity(),
                            EventTags.of(14));

                    if (loginContextResult.getNames() == null) {
                        notifyLoginSuccess();
                    } else {
                        //展示绑定成功页面
                        tipUpgradeSuccess(loginContextResult.getNames().getAccountName(), loginContextResult.getNames().getSecondName());
                    }
                } else {
                    if (resultCode >= 1000) {
                        TagRecorder.onTag(manager.getActivity(),
                                EventTags.of(15));
                    }
                    ToastUtils.show(manager.getActivity(), resultDesc);

                }
                // Runs on every outcome and dereferences userUpgradeViewController without a
                // check, so a tip*ToUpgrade call must come before any bind.
                userUpgradeViewController.loadStatusHide();
            }
        };
        // Any userType other than USER_TYPE_91 goes through AccountActions.bindDKAccount.
        if (userType == USER_TYPE_91) {
            AccountActions.bind91Account(manager.getActivity(), loginContext, bduss, callback);
        } else {
            AccountActions.bindDKAccount(manager.getActivity(), loginContext, bduss, callback);
        }
    }

    /**
     * Reports success to the activity result with code 0 and the bdp_passport_login string as the
     * description.
     */
    private void notifyLoginSuccess() {
        Context context = manager.getActivity();
        manager.setFinishActivityCallbackResult(
                0, context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")), null);
    }


}
