package com.uxcam;

/**
 * The host app's configuration.
 */
public final class AppConfig {
    /**
     * The app key, null until the host app sets it.
     */
    public static String appKey;
}
