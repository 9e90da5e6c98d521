/*
 * Writes one fixed warning at warn level under the caller's tag.
 */
package touch;

import android.util.Log;

/**
 * Logs dropped gestures.
 */
public final class Logger {
    public static void tag(String tag) {
        Log.w(tag, "gesture dropped");
    }
}
