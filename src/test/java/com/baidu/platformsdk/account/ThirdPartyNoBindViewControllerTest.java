/*
 * Robolectric tests of ThirdPartyNoBindViewController, the prompt shown for a third-party account
 * that has no bound account. Its OK button replaces the prompt, without pushing it, with a login
 * screen chosen by the login type. Its close button goes back, or finishes the activity when
 * nothing is stacked. A manager subclass records the last controller shown without stack. shown()
 * reads the screen's texts, which the assertions expect joined with "|".
 */
package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.c.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.brarilio.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyNoBindViewControllerTest {

    private Activity activity;
    private ViewControllerManager manager;
    /**
     * Last argument to showNextWithoutStack. It lets tests inspect the chosen controller and its
     * bundle.
     */
    private ViewController shownWithoutStack;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records the controller and then performs the normal switch, so the screen still changes.
        manager = new ViewControllerManager(activity) {
            @Override
            public void showNextWithoutStack(ViewController viewController, Bundle bundle) {
                shownWithoutStack = viewController;
                super.showNextWithoutStack(viewController, bundle);
            }
        };
    }

    /** Sets the login type in the application's meta-data, as the manifest would. */
    static void setLoginType(Activity activity, int type) {
        // Writes into Robolectric's package info so that AccountActions.getLoginType reads the new
        // value on its next call.
        ApplicationInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putInt(AccountActions.META_LOGIN_TYPE, type);
    }

    static String shown(Activity activity) {
        return Host.texts(activity.findViewById(android.R.id.content));
    }

    private void click(String id) {
        activity.findViewById(ResourceUtils.getId(activity, id)).performClick();
    }

    @Test
    public void okReplacesThePromptWithTheLogin() {
        manager.showNext(new LoginDKViewController(manager), null);
        manager.showNext(new ThirdPartyNoBindViewController(manager), null);
        assertTrue(shown(activity).contains("该第三方账号尚未绑定账号"));
        click("btnOk");
        // With no type set, getLoginType gives 0, which selects the Baidu login.
        assertEquals("百度账号登录|", shown(activity));
        // showPrevious returns to the DK login below the prompt, which shows that the prompt
        // itself was not pushed.
        assertTrue(manager.showPrevious(null));
        assertEquals("多酷账号登录|", shown(activity));
    }

    @Test
    public void okFollowsTheLoginType() {
        // Type 1 must give the DK login with no bundle.
        setLoginType(activity, 1);
        manager.showNext(new ThirdPartyNoBindViewController(manager), null);
        click("btnOk");
        assertTrue(shownWithoutStack instanceof LoginDKViewController);
        assertNull(shownWithoutStack.getBundle());

        // Type 2 gives the 91 login. Its bundle must hold bundle_key_index 0, and the default of
        // -1 catches a missing key.
        setLoginType(activity, 2);
        manager.showNext(new ThirdPartyNoBindViewController(manager), null);
        click("btnOk");
        assertEquals("91账号登录|", shown(activity));
        assertEquals(0, shownWithoutStack.getBundle().getInt("bundle_key_index", -1));
    }

    @Test
    public void closeGoesBackOrFinishes() {
        manager.showNext(new LoginDKViewController(manager), null);
        manager.showNext(new ThirdPartyNoBindViewController(manager), null);
        click("imgClose");
        assertEquals("多酷账号登录|", shown(activity));
        assertFalse(activity.isFinishing());

        // A fresh manager with an empty stack makes close finish the activity.
        ViewControllerManager alone = new ViewControllerManager(activity);
        alone.showNext(new ThirdPartyNoBindViewController(alone), null);
        click("imgClose");
        assertTrue(activity.isFinishing());
    }
}
