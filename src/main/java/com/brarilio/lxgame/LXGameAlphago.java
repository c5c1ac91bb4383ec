/*
 * Client for a version-check endpoint, run as a lazily created singleton over its own Volley
 * queue. init sets the queue, base URL, game id and platform, and checkAppVersion sends a GET to a
 * path built from the id and platform. A response with code 0 is Success and any other is Fail,
 * and both pass the whole response object with an empty message. Network errors report Fail with
 * an empty JSONObject and the error text. destroy cancels tagged requests, stops the queue and
 * clears the singleton.
 */
package com.brarilio.lxgame;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class LXGameAlphago {
    /**
     * The local base URL can be overridden by the system property lxgame.alphago.api.local and is
     * used when init receives release false.
     */
    private static final String API_LOCAL = System.getProperty("lxgame.alphago.api.local", "http://local.sdk.example/v1");
    private static final String API_ONLINE = "https://api.sdk.example/v1";
    private static String TAG = "LXGame Alphago";
    private String mPlatform;
    private RequestQueue mQueue;
    private boolean mIsDebug = true;
    private String mAPI = API_ONLINE;
    private static LXGameAlphago sInstance;
    private String mGameID;

    public enum Stat {
        Success, Fail
    }

    public interface StatListener {
        void onStat(Stat stat, JSONObject data, String message);
    }

    public static LXGameAlphago getInstance() {
        if (sInstance == null) {
            sInstance = new LXGameAlphago();
        }
        return sInstance;
    }

    /**
     * Both gameId and platform go into the request path, so init must run before checkAppVersion;
     * a later init keeps the existing queue.
     */
    public LXGameAlphago init(Context context, String gameId, String platform, boolean debug, boolean release) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        mIsDebug = debug;
        if (!release) {
            mAPI = API_LOCAL;
        } else {
            mAPI = API_ONLINE;
        }

        mGameID = gameId;
        mPlatform = platform;
        return this;
    }

    public void checkAppVersion(StatListener listener) {
        // For example, game id 12 and platform android request the base URL plus
        // /game/12/platform/android.
        request(mAPI + "/game/" + mGameID + "/platform/" + mPlatform, null, listener);
    }

    public void destroy() {
        if (mQueue != null) {
            mQueue.cancelAll(TAG);
            mQueue.stop();
        }
        mAPI = null;
        sInstance = null;
    }

    private void request(final String url, JSONObject params, final StatListener listener) {
        log("request url: " + url);
        if (params != null) {
            log("request params: " + params.toString());
            params = new JSONObject();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                log("request success: " + response.toString());
                // code defaults to -1, so a response without "code" is reported as Fail.
                int code = -1;
                try {
                    code = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (listener != null) {
                    if (code == 0) {
                        // The whole response is passed as data, not just a "data" field, and the
                        // message is always empty.
                        listener.onStat(Stat.Success, response, "");
                    } else {
                        listener.onStat(Stat.Fail, response, "");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("request error: " + error.toString());
                if (listener != null) {
                    // An empty JSONObject rather than null is passed, so listeners can read data
                    // on failure without a null check.
                    listener.onStat(Stat.Fail, new JSONObject(), error.toString());
                }
            }
        });
        // The tag lets destroy cancel every pending request made here.
        request.setTag(TAG);
        mQueue.add(request);
    }

    private void log(String msg) {
        if (!mIsDebug) {
            return;
        }
        Log.d(TAG, msg);
    }
}
