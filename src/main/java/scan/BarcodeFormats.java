package scan;

import com.google.zxing.BarcodeFormat;

import java.util.Set;

public final class BarcodeFormats {
    /**
     * Tests whether one format is in the set. formats must not be null.
     */
    public static boolean containsAnyFormat(Set<BarcodeFormat> formats, BarcodeFormat format) {
        return formats.contains(format);
    }
}
