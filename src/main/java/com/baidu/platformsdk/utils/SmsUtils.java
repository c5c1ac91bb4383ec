package com.baidu.platformsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SmsUtils {

    /** Whether the phone can send an SMS: its SIM is ready. */
    public static boolean canSendSms(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as unable to send, as does any SIM state other than
        // ready.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
