package privacy;

import android.view.View;

import model.ViewTarget;

import java.util.ArrayList;

/**
 * Tells whether a view lies inside an occluded view.
 */
public final class OcclusionChecker {
    private final int levels;
    public ArrayList<ViewTarget> occludedViews = new ArrayList<>();

    public OcclusionChecker(int levels) {
        this.levels = levels;
    }

    /**
     * True when the view, or an ancestor up to levels above it, is the view of an enabled target.
     */
    public Boolean isOccluded(View view) {
        Object current = view;
        for (int level = 0; level <= this.levels && current instanceof View; level++) {
            for (ViewTarget target : this.occludedViews) {
                if (target.enabled && target.view.get() == current) {
                    return true;
                }
            }
            current = ((View) current).getParent();
        }
        return false;
    }
}
