package touch;

/**
 * Static settings of the gesture listener.
 */
public final class GestureConfig {
    /**
     * Swipe distance in px, swipe velocity in px/s, and a distance in mm.
     */
    public static int[] gestureThresholds = {100, 100, 5};
    /**
     * When true, every down starts a SyncTask.
     */
    public static boolean syncOnTouch = false;
    /**
     * When true, gestures are dropped until the timeline has a start time.
     */
    public static boolean requireScreenTime = true;
    /**
     * Flags handed to the capture launcher.
     */
    public static int launchFlags = 0;
}
