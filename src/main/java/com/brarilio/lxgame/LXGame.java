/*
 * Client for a game account and payment HTTP API, run as a lazily created singleton over one
 * Volley queue. init has to come first, because requests go onto mQueue and build their URLs from
 * mAPI. Each call POSTs JSON to mAPI plus a path; a response with code 0 becomes Success with its
 * "data" object and "message", while any other code, a parse error or a network error becomes
 * Fail. Login, register and guest creation chain a second request to user/info with the returned
 * token, so the caller's listener gets the user info response, not the token. destroy cancels
 * tagged requests, stops the queue and drops the singleton.
 */
package com.brarilio.lxgame;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class LXGame {
    /**
     * The local base URL can be overridden by the system property lxgame.api.local and is used
     * when init receives release false.
     */
    private static final String GAME_API_LOCAL = System.getProperty("lxgame.api.local", "http://192.168.31.148/LXGame/public/index.php/v1/");
    private static final String GAME_API_ONLINE = "https://h5.games.example/v1/";
    private static String TAG = "LXGame";
    private RequestQueue mQueue;
    /**
     * Logging stays on until init sets the flag.
     */
    private boolean mIsDebug = true;
    private String mAPI = GAME_API_ONLINE;
    private static LXGame sInstance;
    private String mGameID;

    public enum Stat {
        Success, Fail
    }

    public interface StatListener {
        void onStat(Stat stat, JSONObject data, String message);
    }

    public interface UserListener {
        void onCreate(String username, String password);
    }

    /**
     * Created on first call; destroy clears it, so the next call builds a fresh instance that
     * needs init again.
     */
    public static LXGame getInstance() {
        if (sInstance == null) {
            sInstance = new LXGame();
        }
        return sInstance;
    }

    public LXGame init(Context context, String gameId, boolean debug, boolean release) {
        // The queue is created once, and later init calls keep it while updating the debug flag,
        // base URL and game id.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        mIsDebug = debug;
        if (!release) {
            mAPI = GAME_API_LOCAL;
        } else {
            mAPI = GAME_API_ONLINE;
        }

        mGameID = gameId;
        return this;
    }

    public void login(String username, String password, StatListener listener) {
        doLoginOrRegister("login", username, password, listener);
    }

    public void register(String username, String password, final StatListener listener) {
        doLoginOrRegister("register", username, password, listener);
    }

    /**
     * POSTs no body to user/create_guest, then on success reads token, username and password, and
     * fetches user info for listener with that token.
     */
    public void oneKeyPlay(final StatListener listener, final UserListener userListener) {
        request(mAPI + "user/create_guest", null, new StatListener() {
            @Override
            public void onStat(Stat stat, JSONObject data, String message) {
                if (stat == Stat.Success) {
                    String token = null;
                    String username = null;
                    String password = null;
                    try {
                        token = data.getString("token");
                        username = data.getString("username");
                        // When a key is missing, it and the later values stay null, and a null
                        // token makes getUserInfo report Fail.
                        password = data.getString("password");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The user info request is only queued here, so onCreate below runs before its
                    // response arrives.
                    getUserInfo(token, listener);
                    if (userListener != null) {
                        userListener.onCreate(username, password);
                    }
                } else {
                    if (listener != null) {
                        listener.onStat(stat, data, message);
                    }
                }
            }
        });
    }

    private void getUserInfo(final String token, final StatListener listener) {
        // An empty or null token fails at once through the listener without sending a request.
        if (TextUtils.isEmpty(token)) {
            log("error, get user info token nil");
            if (listener != null) {
                listener.onStat(Stat.Fail, null, "error, get user info token nil");
            }
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("game_id", mGameID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(mAPI + "user/info", params, listener);
    }

    public void pay(JSONObject params, final StatListener listener) {
        // The caller's params are sent unchanged as the order request body.
        request(mAPI + "order/h5_create", params, listener);
    }

    public void destroy() {
        if (mQueue != null) {
            // Cancels only requests tagged TAG, which every request made here carries.
            mQueue.cancelAll(TAG);
            mQueue.stop();
        }
        mAPI = null;
        sInstance = null;
    }

    private void request(final String url, JSONObject params, final StatListener listener) {
        // Logging goes through log, so URLs and bodies, passwords included, are printed only in
        // debug mode.
        log("request url: " + url);
        if (params != null) {
            log("request params: " + params.toString());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                log("request success: " + response.toString());
                // code defaults to -1, so a missing "code", or a "data" that is not an object,
                // forces Fail even if other fields parsed.
                int code = -1;
                JSONObject data = null;
                String msg = null;
                try {
                    code = response.getInt("code");
                    if (response.has("data")) {
                        data = response.getJSONObject("data");
                    }

                    if (response.has("message")) {
                        msg = response.getString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    code = -1;
                }

                if (listener != null) {
                    // For example, {"code":0,"data":{...},"message":"ok"} gives Success with that
                    // data and "ok", while {"code":1001,"message":"bad"} gives Fail with null data
                    // and "bad".
                    if (code == 0) {
                        listener.onStat(Stat.Success, data, msg);
                    } else {
                        listener.onStat(Stat.Fail, data, msg);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("request error: " + error.toString());
                if (listener != null) {
                    // HTTP and network errors report Fail with null data and the error text as
                    // message.
                    listener.onStat(Stat.Fail, null, error.toString());
                }
            }
        });
        // The tag lets destroy cancel every pending request made here.
        request.setTag(TAG);
        mQueue.add(request);
    }

    private void doLoginOrRegister(String type, String username, String password, final StatListener listener) {
        // Trimming is only for the check; the values are sent untrimmed.
        if (TextUtils.isEmpty(username.trim()) || TextUtils.isEmpty(password.trim())) {
            if (listener != null) {
                listener.onStat(Stat.Fail, null, "账号密码不能为空");
            }
            return;
        }

        String url = mAPI;
        // Any type other than "login" goes to the register endpoint.
        if (type.equals("login")) {
            url += "user/login";
        } else {
            url += "user/register";
        }

       request(url, getLoginParams(username, password), new StatListener() {
           @Override
           public void onStat(Stat stat, JSONObject data, String message) {
               // Success continues to user/info with the token, so the caller's listener gets that
               // second response; failure is passed on unchanged.
               if (stat == Stat.Success) {
                   String token = null;
                   try {
                       token = data.getString("token");
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
                   getUserInfo(token, listener);
               } else {
                   if (listener != null) {
                       listener.onStat(stat, data, message);
                   }
               }
           }
       });
    }

    private JSONObject getLoginParams(String username, String password) {
        JSONObject params = new JSONObject();
        try {
            // Builds a body like {"type":"username","username":...,"password":...}.
            params.put("type", "username");
            params.put("username", username);
            params.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private void log(String msg) {
        // Silent unless debug was set, on by default.
        if (!mIsDebug) {
            return;
        }
        Log.d(TAG, msg);
    }
}
