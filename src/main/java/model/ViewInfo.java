/*
 * Describes a touched view. The id, names, bounds, position, class and superclasses are fixed at
 * construction. The name, order, source, text and content description are filled in later.
 * ViewHelper.applyDetails, for example, sets text only for a TextView and contentDescription only
 * when it is non-null.
 */
package model;

import android.graphics.Rect;

import org.json.JSONArray;

/**
 * What a touched view was: its id, names, bounds and details.
 */
public final class ViewInfo {
    public final int id;
    public final String resourceName;
    public final Rect bounds;
    public final Integer position;
    public final String className;
    public final TrackedView trackedView;
    public final JSONArray superclasses;
    public String name;
    public int order;
    public String source;
    public String text;
    public String contentDescription;

    public ViewInfo(int id, String resourceName, Rect bounds, Integer position, String className, TrackedView trackedView, JSONArray superclasses) {
        this.id = id;
        this.resourceName = resourceName;
        this.bounds = bounds;
        this.position = position;
        this.className = className;
        this.trackedView = trackedView;
        this.superclasses = superclasses;
    }

    public void setName(String name) {
        this.name = name;
    }
}
