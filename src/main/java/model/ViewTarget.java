/*
 * Marks one view as occluded on one named screen. The view is held weakly, and enabled can be
 * switched off in place without removing the target.
 */
package model;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * An occluded view of a screen.
 */
public final class ViewTarget {
    public final WeakReference<View> view;
    public final String screenName;
    public boolean enabled;

    public ViewTarget(View view, String screenName, boolean enabled) {
        this.view = new WeakReference<>(view);
        this.screenName = screenName;
        this.enabled = enabled;
    }
}
