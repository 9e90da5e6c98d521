package callbacks;

import model.TouchEvent;
import model.ViewInfo;
import touch.TouchGestureListener;
import touch.TouchNode;

/**
 * Sets the touched view on the gesture that the listener delivered to a node.
 */
public final class GestureViewCallback {
    private final TouchEvent event;

    public GestureViewCallback(TouchGestureListener listener, TouchEvent event, TouchNode node) {
        this.event = event;
    }

    public void onResult(ViewInfo viewInfo) {
        this.event.viewInfo = viewInfo;
    }
}
