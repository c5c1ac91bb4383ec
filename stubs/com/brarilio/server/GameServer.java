package com.brarilio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game server (not rebuilt here): a small HTTP server on 127.0.0.1 that keeps
 * accounts, tokens and orders in memory and answers LXGame's and LXGameAlphago's requests with
 * {"code", "data", "message"}; it also publishes one release of the game and serves its APK.
 */
public class GameServer {

    private static final Pattern VERSION_PATH = Pattern.compile("/game/([^/]+)/platform/([^/]+)$");
    private static final String APK_PATH = "/download/game.apk";

    private final HttpServer server;
    private final String version;
    private final boolean force;
    private final String appName;
    private final byte[] apk;
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    private int guests;

    /** Starts the server on the given port of 127.0.0.1 (0: any free one) with the release it publishes. */
    public GameServer(int port, String version, boolean force, String appName, byte[] apk) throws IOException {
        this.version = version;
        this.force = force;
        this.appName = appName;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (JSONException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(APK_PATH)) {
            send(exchange, 200, "application/vnd.android.package-archive", apk);
            return;
        }
        Matcher release = VERSION_PATH.matcher(path);
        JSONObject result;
        if (release.find()) {
            result = ok(new JSONObject().put("version", version).put("apk_url", url() + APK_PATH)
                    .put("force", force).put("app_name", appName));
        } else {
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8").trim();
            result = route(path, body.isEmpty() ? new JSONObject() : new JSONObject(body));
        }
        send(exchange, 200, "application/json", result.toString().getBytes("UTF-8"));
    }

    private synchronized JSONObject route(String path, JSONObject params) throws JSONException {
        String username = params.optString("username");
        String token = params.optString("token");
        if (path.endsWith("user/register")) {
            if (passwords.containsKey(username)) {
                return fail("用户名已存在");
            }
            passwords.put(username, params.optString("password"));
            return ok(new JSONObject().put("token", newToken(username)));
        } else if (path.endsWith("user/login")) {
            String password = passwords.get(username);
            if (password == null || !password.equals(params.optString("password"))) {
                return fail("用户名或密码错误");
            }
            return ok(new JSONObject().put("token", newToken(username)));
        } else if (path.endsWith("user/create_guest")) {
            String guest = "guest" + (++guests);
            String password = UUID.randomUUID().toString().substring(0, 8);
            passwords.put(guest, password);
            return ok(new JSONObject().put("token", newToken(guest)).put("username", guest).put("password", password));
        } else if (path.endsWith("user/info")) {
            if (!tokens.containsKey(token)) {
                return fail("登录已失效");
            }
            return ok(new JSONObject().put("username", tokens.get(token)).put("game_id", params.opt("game_id")).put("token", token));
        } else if (path.endsWith("order/h5_create")) {
            if (!tokens.containsKey(token)) {
                return fail("登录已失效");
            }
            JSONObject order = new JSONObject(params.toString());
            order.remove("token");
            order.put("username", tokens.get(token)).put("order_id", String.valueOf(orders.size() + 1));
            orders.add(order);
            return ok(order);
        }
        return fail("未知接口：" + path);
    }

    private String newToken(String username) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        return token;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("data", data).put("message", "success");
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("code", 1).put("data", new JSONObject()).put("message", message);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
