/*
 * Returns the device identifier reported by the system TelephonyManager; Android requires the
 * READ_PHONE_STATE permission for this call.
 */
package com.sdk.net;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class DeviceUtil {

    public static String getDeviceId2(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }
}
