package scan;

import java.util.ArrayList;

/**
 * The codes found in one picked image.
 */
public final class ScanResults {
    public Object results;
    public boolean found = false;

    public ScanResults(int capacity) {
        this.results = new ArrayList<>(capacity);
    }
}
