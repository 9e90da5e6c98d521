package touch;

import model.TouchEvent;

import java.util.ArrayList;

/**
 * Collects a run of close, quick taps. The gesture listener ends the run and reports it to the
 * listener when it holds at least minCount taps.
 */
public final class RageClickDetector {
    public ArrayList<TouchEvent> rageGestures = new ArrayList<>();
    public int count;
    public int minCount = 3;
    /**
     * Pixels between two taps of a run.
     */
    public int maxDistance = 50;
    /**
     * Seconds between two taps of a run.
     */
    public float maxInterval = 0.5f;
    public Listener listener = new RageGestureHandler();

    public void add(TouchEvent touchEvent) {
        this.rageGestures.add(touchEvent);
        this.count++;
    }

    public interface Listener {
        void onRageGestures(ArrayList<TouchEvent> rageGestures);
    }
}
