/*
 * Robolectric tests of SSOHost, which binds to an installed app's SSO service and reports its
 * result to an SSOResultListener. Each test registers a stub service for an intent action and
 * package, then binds. Listener calls are recorded as strings in events, so their order and count
 * can be asserted. The cases cover a JSON answer, unusable answers, no service to bind, no answer
 * within the timeout, and cancel.
 */
package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.sumeru.sso.SSOInfoService;
import com.baidu.sumeru.sso.aidl.BaiduSSOInfoListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SSOHostTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds "success <username>" or "fail" entries in the order the listener received them.
     */
    private final List<String> events = new ArrayList<String>();

    /** An installed app's SSO service that registers the listener but does not answer. */
    private static class SilentService extends SSOInfoService {
        /**
         * Kept so that a test can deliver a late answer after the timeout or after cancel.
         */
        BaiduSSOInfoListener listener;

        SilentService() {
            super(null);
        }

        @Override
        public void registerCallback(BaiduSSOInfoListener l) {
            listener = l;
        }

        @Override
        public void getInfo(String clientAppId) {
        }
    }

    /**
     * Registers service for the intent with this action and package, picks the host factory from
     * the action text, and binds. Idling the main looper delivers the connection and the stub's
     * answer before the method returns.
     */
    private SSOHost bind(String action, String pkg, IBinder service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(pkg), new ComponentName(pkg, "SSOService"), service);
        // An action containing neither "searchbox" nor "appsearch" gets the Tieba host.
        SSOHost host = action.contains("searchbox") ? SSOHost.newBaiduSearchBoxHost(app)
                : action.contains("appsearch") ? SSOHost.newBaiduAppSearchHost(app) : SSOHost.newTiebaAppHost(app);
        host.setSSOResultListener(new SSOResultListener() {
            @Override
            public void onSuccess(JSONObject result) {
                events.add("success " + result.optString("username"));
            }

            @Override
            public void onFail() {
                events.add("fail");
            }
        });
        assertTrue(host.bind());
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private SSOHost searchBox(IBinder service) {
        return bind("com.baidu.searchbox.action.HandleSSOService", "com.baidu.searchbox", service);
    }

    private void waitOutTimeout() {
        // Advances main-looper time by 15 seconds, which the timeout tests rely on to pass the
        // host's timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    }

    @Test
    public void signsInWithTheInstalledAppsAccount() {
        searchBox(new SSOInfoService("{\"uid\":\"42\",\"username\":\"bduser\"}"));
        // Waiting past the timeout after a success proves that no extra failure follows.
        waitOutTimeout();
        assertEquals("[success bduser]", events.toString());
        // One unbound connection shows that the host unbinds after a success.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void badAnswersFail() {
        bind("com.baidu.appsearch.action.HandleSSOService", "com.baidu.appsearch", new SSOInfoService(null));
        bind("com.baidu.tieba.sso.HandleSSOService", "com.baidu.tieba", new SSOInfoService("  "));
        searchBox(new SSOInfoService("not json"));
        assertEquals("[fail, fail, fail]", events.toString());
    }

    @Test
    public void noServiceFails() {
        // With the action unbindable, bind returns false and the failure arrives at once, with no
        // looper idling.
        shadowOf(app).declareActionUnbindable("com.baidu.searchbox.action.HandleSSOService");
        SSOHost host = SSOHost.newBaiduSearchBoxHost(app);
        host.setSSOResultListener(new SSOResultListener() {
            public void onSuccess(JSONObject result) {
            }

            public void onFail() {
                events.add("fail");
            }
        });
        assertFalse(host.bind());
        assertEquals("[fail]", events.toString());
    }

    @Test
    public void noAnswerTimesOutOnceAndUnbinds() throws Exception {
        SilentService service = new SilentService();
        searchBox(service);
        waitOutTimeout();
        assertEquals("[fail]", events.toString());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // A late answer after the timeout must not produce a second callback.
        service.listener.onResult("{\"username\":\"late\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fail]", events.toString());
    }

    @Test
    public void cancelSilencesBoth() throws Exception {
        SilentService service = new SilentService();
        // Cancelling right after binding keeps both a late answer and the timeout from reaching
        // the listener.
        searchBox(service).cancel();
        service.listener.onResult("{\"username\":\"late\"}");
        waitOutTimeout();
        assertTrue(events.isEmpty());
    }
}
