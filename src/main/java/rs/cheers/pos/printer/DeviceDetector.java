/*
 * Classifies the device as SUNMI when Build.MANUFACTURER, lower-cased, contains "sunmi", and as
 * GENERIC otherwise; a null manufacturer counts as generic.
 */
package rs.cheers.pos.printer;

import android.os.Build;

public class DeviceDetector {

    public enum DeviceType {
        SUNMI,
        GENERIC
    }

    public static DeviceType detect() {
        String manufacturer = Build.MANUFACTURER != null
            ? Build.MANUFACTURER.toLowerCase()
            : "";
        if (manufacturer.contains("sunmi")) {
            return DeviceType.SUNMI;
        }
        return DeviceType.GENERIC;
    }

    public static boolean isSunmi() {
        return detect() == DeviceType.SUNMI;
    }
}
