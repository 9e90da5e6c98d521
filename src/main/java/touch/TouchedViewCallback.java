package touch;

import callbacks.GestureViewCallback;
import model.ViewInfo;

/**
 * Hands the result of a touched-view lookup to its GestureViewCallback.
 */
public final class TouchedViewCallback {
    private final GestureViewCallback pair;

    public TouchedViewCallback(GestureViewCallback pair) {
        this.pair = pair;
    }

    public void onResult(ViewInfo viewInfo) {
        this.pair.onResult(viewInfo);
    }
}
