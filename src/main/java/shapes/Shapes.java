package shapes;

import geometry.Bounds;
import geometry.PackedPoint;

/**
 * Builds rectangles from packed points.
 */
public final class Shapes {
    /**
     * The rectangle at the packed origin with the packed width and height.
     */
    public static Bounds rectOf(long origin, long size) {
        float left = PackedPoint.getX(origin);
        float top = PackedPoint.getY(origin);
        return new Bounds(left, top, left + PackedPoint.getX(size), top + PackedPoint.getY(size));
    }
}
