package app.device;

import android.os.Build;

/**
 * Tells the vendor systems whose status bar needs their own calls.
 */
public final class RomUtil {
    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
