package helpers;

import android.view.View;
import android.widget.TextView;

import model.ViewInfo;
import points.Points;

import org.json.JSONArray;

/**
 * Reads the details of a touched view.
 */
public final class ViewHelper {
    /**
     * The names of the superclasses of type, nearest first, before java.lang.Object.
     */
    public static JSONArray superclassNames(Class<?> type) {
        JSONArray names = new JSONArray();
        for (Class<?> parent = type.getSuperclass(); parent != null && parent != Object.class; parent = parent.getSuperclass()) {
            names.put(parent.getName());
        }
        return names;
    }

    /**
     * Copies a TextView's text and the view's content description onto the ViewInfo.
     */
    public static void applyDetails(View view, ViewInfo viewInfo) {
        if (view instanceof TextView) {
            viewInfo.text = String.valueOf(((TextView) view).getText());
        }
        CharSequence description = view.getContentDescription();
        if (description != null) {
            viewInfo.contentDescription = description.toString();
        }
    }

    public static long sizeOf(float width, float height) {
        return Points.pack(width, height);
    }
}
