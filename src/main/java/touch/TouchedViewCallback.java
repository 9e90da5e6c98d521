package touch;

import callbacks.GestureViewCallback;
import model.ViewInfo;

/**
 * Hands the result of a touched-view lookup to its GestureViewCallback.
 */
public final class TouchedViewCallback {
    private final GestureViewCallback gestureCallback;

    public TouchedViewCallback(GestureViewCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
    }

    public void onResult(ViewInfo viewInfo) {
        this.gestureCallback.onResult(viewInfo);
    }
}
