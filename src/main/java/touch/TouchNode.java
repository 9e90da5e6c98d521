package touch;

import model.TouchEvent;

import java.util.ArrayList;

/**
 * One screen of the session timeline and the gestures recorded on it.
 */
public final class TouchNode {
    public final String screenName;
    /**
     * Seconds since Timing.START.
     */
    public final float startTime;
    public final ArrayList<TouchEvent> gestures = new ArrayList<>();

    public TouchNode(String screenName, float startTime) {
        this.screenName = screenName;
        this.startTime = startTime;
    }
}
