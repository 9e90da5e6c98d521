package util;

import android.app.Activity;
import android.content.Context;

/**
 * The host app's current activity, its application context and the session clock.
 */
public final class AppContext {
    /**
     * Prefixes of the resource names that belong to the host app.
     */
    public static String[] resourcePrefixes = new String[0];
    private static Activity currentActivity;

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Context getContext() {
        return currentActivity.getApplicationContext();
    }

    /**
     * Seconds from startMillis until now.
     */
    public static float secondsSince(long startMillis) {
        return (System.currentTimeMillis() - startMillis) / 1000.0f;
    }
}
