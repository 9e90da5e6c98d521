package touch;

/**
 * The session's start in milliseconds, taken when this class loads.
 */
public final class Timing {
    public static final long START = System.currentTimeMillis();
}
