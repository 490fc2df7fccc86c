/*
 * Caches the device id in a static field and builds the device code from stored preferences.
 */
package br.com.tortavio.misc;

import android.content.Context;

import br.com.tortavio.util.DeviceUtil;

public class TortavioUtil {
    private static String deviceId;

    /**
     * Must run before getDeviceId, which otherwise returns null.
     */
    public static void requestDeviceId(Context context) {
        deviceId = DeviceUtil.getDeviceId(context);
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getCodAp(Context context) {
        // Sem abreviação definida, usa o id do dispositivo seguido de "-"
        SysPrefs pref = new SysPrefs(context);
        // If the stored abbreviation is empty and the stored device id is "abc", the result is
        // "abc-".
        return pref.getAbrevAp().isEmpty() ? pref.getDeviceId().concat("-") : pref.getAbrevAp();
    }

}
