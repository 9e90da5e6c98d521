package model;

import android.graphics.Rect;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A view that touches are matched to.
 */
public final class TrackedView {
    public final WeakReference<View> view;
    public final Rect bounds;
    public final Integer position;
    public final String viewName;
    public final int order;

    public TrackedView(View view, Rect bounds, Integer position, String viewName, int order) {
        this.view = new WeakReference<>(view);
        this.bounds = bounds;
        this.position = position;
        this.viewName = viewName;
        this.order = order;
    }

    /**
     * True while the view is still there and shown.
     */
    public boolean isVisible() {
        View view = this.view.get();
        return view != null && view.isShown();
    }
}
