package config;

/**
 * What a bridge call leaves for the answer that comes back later to MainActivity (a pick, a
 * shot, a scan, a permission), and the address of the app's server.
 */
public final class AppConfig {
    /** The app's server; the system property app.server points it elsewhere (a test or a run). */
    public static final String SERVER = System.getProperty("app.server", "http://203.0.113.10:8888");

    public static String scanCallback = "";
    public static String uploadUrl = "";
    public static String photoCallback = "";
    public static String photoPosition = "";
    public static String startUploadCallback = "";
    public static boolean multiSelect = false;
    public static String successCallback = "";
    public static String progressCallback = "";
    public static String pickPosition = "";
    public static String locationCallback = "";
    public static String downloadPath = "";
    public static String downloadImgUrl = "";
}
