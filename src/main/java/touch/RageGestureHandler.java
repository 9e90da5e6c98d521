package touch;

import model.TouchEvent;

import java.util.ArrayList;

/**
 * Marks each tap of a reported run as a rage tap.
 */
public final class RageGestureHandler implements RageClickDetector.Listener {
    @Override
    public void onRageGestures(ArrayList<TouchEvent> rageGestures) {
        for (TouchEvent touchEvent : rageGestures) {
            touchEvent.rage = true;
        }
    }
}
