/*
 * Robolectric tests of UserUpgradeFlow for an old 91 or DK account. They cover the tip screens,
 * binding to an already logged-in Baidu account, fast registration, and the failure toasts. Each
 * test clicks views found by resource name and checks the shown texts, the latest toast, or the
 * activity's result and finishing.
 */
package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.c.ResourceUtils;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.FastRegResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserUpgradeFlowTest {

    private Activity activity;
    private UserUpgradeFlow flow;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The login context provides the names that the tip screen shows, "old91" and "91 serial".
        flow = new UserUpgradeFlow(new ViewControllerManager(activity), new LoginContext("old91", "91 serial"));
    }

    private void click(String id) {
        activity.findViewById(ResourceUtils.getId(activity, id)).performClick();
    }

    /** Logs a new Baidu account in, as the passport SDK's own screens would. */
    private SapiAccount logIn() {
        // The callbacks are ignored, and the test relies on the session being set when fastReg
        // returns.
        SapiAccountManager.getInstance().getAccountService().fastReg(new SapiCallback<FastRegResult>() {
            public void onStart() {
            }

            public void onSuccess(FastRegResult result) {
            }

            public void onFailure(FastRegResult result) {
            }

            public void onFinish() {
            }
        });
        return SapiAccountManager.getInstance().getSession();
    }

    /**
     * The done tip must show the username, and OK must finish the activity with result code 0 and
     * the success message.
     */
    private void assertUpgradedTo(SapiAccount account) {
        assertTrue(ThirdPartyNoBindViewControllerTest.shown(activity).contains(account.username));
        click("btnOk");
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
        assertEquals("百度账号登录成功", shadowOf(activity).getResultIntent().getStringExtra("message"));
    }

    @Test
    public void fastUpgradeRegistersBindsAndFinishes() {
        flow.tip91UserToUpgrade();
        click("btnFastUpgrade");
        // After fast registration, the current session is the account the flow should report.
        assertUpgradedTo(SapiAccountManager.getInstance().getSession());
    }

    @Test
    public void tipBaiduLoginShowsTheNamesThenTheLogin() {
        flow.tipBaiduLogin();
        // The tip shows the account name and then the serial name, joined by "|".
        assertTrue(ThirdPartyNoBindViewControllerTest.shown(activity).contains("old91|91 serial|"));
        click("btnOk");
        assertEquals("百度账号登录|", ThirdPartyNoBindViewControllerTest.shown(activity));
    }

    @Test
    public void loggedInAccountBindsDirectly() {
        SapiAccount account = logIn();
        flow.tipDKUserToUpgrade();
        click("btnLoggedIn");
        assertUpgradedTo(account);
    }

    @Test
    public void failuresAreShown() {
        logIn();
        flow.tip91UserToUpgrade();
        // A second login replaces the session. The bduss captured when the upgrade screen was
        // built then differs from the session's, so binding fails with code 1002 and its message.
        logIn();
        click("btnLoggedIn");
        assertEquals("百度账号登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

        // With no SIM ready, SmsUtils.canSendSms returns false, so fast upgrade is refused with a
        // toast.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        flow = new UserUpgradeFlow(new ViewControllerManager(activity), null);
        flow.tipDKUserToUpgrade();
        click("btnFastUpgrade");
        assertEquals("无法发送短信，不能一键升级", ShadowToast.getTextOfLatestToast());
    }
}
