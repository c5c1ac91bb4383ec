package com.brarilio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarilio.server.GameServer;

import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/** What the tests and the start run share: the stand-in game server and waiting on the main looper. */
public class Host {

    public interface Condition {
        boolean done();
    }

    /** Starts the game server on one port for the whole JVM and points LXGame and LXGameAlphago at it. */
    public static GameServer startGameServer(String version, boolean force) throws Exception {
        // The port is chosen once per JVM and kept in a system property, so later calls reuse it
        // and the API base URLs set below stay valid for every test.
        String port = System.getProperty("test.server.port");
        if (port == null) {
            // Binding port 0 lets the OS pick a free port; the socket is closed so GameServer can
            // bind that port itself.
            ServerSocket socket = new ServerSocket(0);
            port = String.valueOf(socket.getLocalPort());
            socket.close();
            System.setProperty("test.server.port", port);
            // The two base URLs differ in the trailing slash; keep each as it is.
            System.setProperty("lxgame.api.local", "http://127.0.0.1:" + port + "/v1/");
            System.setProperty("lxgame.alphago.api.local", "http://127.0.0.1:" + port + "/v1");
        }
        // The payload is 3 × 1024 × 1024 bytes, which the update dialog reports as "大小：3.00MB".
        return new GameServer(Integer.parseInt(port), version, force, "海盗", new byte[3 * 1024 * 1024]);
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static boolean until(Condition condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give about 10 s. Idling runs the queued main-thread work,
        // and the sleep gives background threads time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.done()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The title and message of the support AlertDialog shown last, or null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // Only the support AlertDialog's alertTitle id is looked up, so other dialogs give an
        // empty title and the result starts with " / ".
        return text(dialog, android.support.v7.appcompat.R.id.alertTitle) + " / " + text(dialog, android.R.id.message);
    }

    /** All the texts shown in a view tree, joined by "|". */
    public static String texts(View view) {
        // Each TextView adds its text plus "|", so an empty TextView still shows as "|" (as in
        // "更新||").
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /**
     * A view that is not in the dialog gives "" rather than "null".
     */
    private static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        return view == null ? "" : String.valueOf(view.getText());
    }
}
