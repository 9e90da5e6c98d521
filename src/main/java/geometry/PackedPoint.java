package geometry;

/**
 * Reads the two floats of a point packed by Points.pack.
 */
public final class PackedPoint {
    public static float getX(long packed) {
        return Float.intBitsToFloat((int) (packed >>> 32));
    }

    public static float getY(long packed) {
        return Float.intBitsToFloat((int) packed);
    }
}
