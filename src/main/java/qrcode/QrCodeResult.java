package qrcode;

public final class QrCodeResult {
    /**
     * Starts as null. Nothing in this class sets it.
     */
    public String text;
}
