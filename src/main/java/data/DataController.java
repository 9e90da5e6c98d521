package data;

import model.ViewTarget;

import java.util.ArrayList;

/**
 * The offset subtracted from touch positions, and the occluded views.
 */
public final class DataController {
    public int offsetX;
    public int offsetY;
    public ArrayList<ViewTarget> occludedViews = new ArrayList<>();
}
