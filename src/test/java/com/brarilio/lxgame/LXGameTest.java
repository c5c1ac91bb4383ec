/*
 * Drives LXGame's register, login, guest play and pay calls against the local game server, which
 * publishes version 1.0.4 as a non-forced update. Each test starts the server and initialises the
 * LXGame singleton with the Robolectric application and game id "7", and stops both afterwards.
 * Every callback is queued in results as {stat, data, message}. result() waits on the main looper
 * for the oldest entry and removes it, so the calls and the checks pair up in order.
 */
package com.brarilio.lxgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarilio.Host;
import com.brarilio.server.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LXGameTest {

    private GameServer server;
    private LXGame game;
    /**
     * Holds the callbacks in arrival order; result() or remove(0) consumes them from the front.
     */
    private final List<Object[]> results = new ArrayList<Object[]>();
    private final LXGame.StatListener listener = new LXGame.StatListener() {
        @Override
        public void onStat(LXGame.Stat stat, JSONObject data, String message) {
            results.add(new Object[]{stat, data, message});
        }
    };

    @Before
    public void start() throws Exception {
        server = Host.startGameServer("1.0.4", false);
        // The instance returned by init is the one destroyed in stop().
        game = LXGame.getInstance().init(RuntimeEnvironment.getApplication(), "7", true, false);
    }

    @After
    public void stop() {
        server.stop();
        game.destroy();
    }

    private Object[] result() throws InterruptedException {
        assertTrue(Host.until(new Host.Condition() {
            @Override
            public boolean done() {
                return !results.isEmpty();
            }
        }));
        // Removing the head means a later call cannot be matched with an earlier call's leftover
        // result.
        return results.remove(0);
    }

    private JSONObject success() throws InterruptedException {
        Object[] result = result();
        // The callback message serves as the assertion text, so a failure shows the server's
        // reason.
        assertEquals(String.valueOf(result[2]), LXGame.Stat.Success, result[0]);
        return (JSONObject) result[1];
    }

    @Test
    public void registerThenLoginGetsTheUsersInfo() throws Exception {
        game.register("alice", "secret", listener);
        assertEquals("alice", success().getString("username"));
        game.login("alice", "secret", listener);
        JSONObject info = success();
        assertEquals("alice", info.getString("username"));
        assertEquals("7", info.getString("game_id"));
    }

    @Test
    public void badCredentialsFailWithTheirMessage() throws Exception {
        game.register("bob", "secret", listener);
        success();
        game.register("bob", "other", listener);
        // A second registration with the same name must fail with the server's message that the
        // name exists.
        assertEquals("用户名已存在", result()[2]);
        game.login("bob", "wrong", listener);
        Object[] result = result();
        assertEquals(LXGame.Stat.Fail, result[0]);
        assertEquals("用户名或密码错误", result[2]);
        game.login(" ", "secret", listener);
        // Here the entry is taken without waiting, so the blank-username check must call the
        // listener before login returns.
        assertEquals("账号密码不能为空", results.remove(0)[2]);
    }

    @Test
    public void oneKeyPlayCreatesAGuestAndPays() throws Exception {
        final String[] guest = new String[2];
        // onCreate receives the generated guest credentials, and the username must match the one
        // in the success info.
        game.oneKeyPlay(listener, new LXGame.UserListener() {
            @Override
            public void onCreate(String username, String password) {
                guest[0] = username;
                guest[1] = password;
            }
        });
        JSONObject info = success();
        assertEquals(guest[0], info.getString("username"));
        assertFalse(guest[1].isEmpty());

        // The token from the guest's login info authorises the order. The server must echo
        // product_id and return a non-empty order_id.
        game.pay(new JSONObject().put("token", info.getString("token")).put("product_id", "gold").put("amount", 600), listener);
        JSONObject order = success();
        assertFalse(order.getString("order_id").isEmpty());
        assertEquals("gold", order.getString("product_id"));
        // An unknown token with no product must end in Fail.
        game.pay(new JSONObject().put("token", "unknown"), listener);
        assertEquals(LXGame.Stat.Fail, result()[0]);
    }

    @Test
    public void failedGuestCreationReachesTheListener() throws Exception {
        // The server is stopped first so guest creation cannot connect. A null UserListener shows
        // that the failure still reaches the StatListener without it.
        server.stop();
        game.oneKeyPlay(listener, null);
        assertEquals(LXGame.Stat.Fail, result()[0]);
    }
}
