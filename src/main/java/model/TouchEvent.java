package model;

import java.util.ArrayList;

/**
 * One recorded gesture. A type 11 scroll summary holds its type 12 points.
 */
public final class TouchEvent {
    public int type;
    /**
     * Seconds since the session's start.
     */
    public float time;
    public int x;
    public int y;
    public int rawX;
    public int rawY;
    public final long timestamp;
    public int orientation;
    public String screenName;
    public ArrayList<TouchEvent> points = new ArrayList<>();
    public ViewInfo viewInfo;
    /**
     * True when the gesture is part of a rage tap run.
     */
    public boolean rage;

    public TouchEvent(int type, float time, int x, int y, int rawX, int rawY, long timestamp) {
        this.type = type;
        this.time = time;
        this.x = x;
        this.y = y;
        this.rawX = rawX;
        this.rawY = rawY;
        this.timestamp = timestamp;
    }

    /**
     * The same values with an empty list of points of its own.
     */
    public TouchEvent copy() {
        TouchEvent copy = new TouchEvent(this.type, this.time, this.x, this.y, this.rawX, this.rawY, this.timestamp);
        copy.orientation = this.orientation;
        copy.screenName = this.screenName;
        copy.viewInfo = this.viewInfo;
        copy.rage = this.rage;
        return copy;
    }

    /**
     * A summary ends where its points end.
     */
    public void recalculate() {
        if (!this.points.isEmpty()) {
            TouchEvent last = this.points.get(this.points.size() - 1);
            this.x = last.x;
            this.y = last.y;
        }
    }
}
