package config;

/**
 * The logged-in user, kept by MainApplication while the app runs.
 */
public final class SdkConfig {
    public String userId;
}
