package scan;

import java.util.ArrayList;
import java.util.List;

import qrcode.QrCodeResult;

/**
 * The codes found in one picked image.
 */
public final class ScanResults {
    public List<QrCodeResult> results;
    /**
     * Stays false until a caller sets it, whatever the list holds.
     */
    public boolean found = false;

    public ScanResults(int capacity) {
        // capacity only presizes the list, which starts empty and can grow past it. A negative
        // capacity throws IllegalArgumentException.
        this.results = new ArrayList<>(capacity);
    }
}
