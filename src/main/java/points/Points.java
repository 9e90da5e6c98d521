package points;

/**
 * Packs two floats into one long.
 */
public final class Points {
    /**
     * x's float bits in the high half, y's in the low half.
     */
    public static long pack(float x, float y) {
        return ((long) Float.floatToRawIntBits(x) << 32) | (Float.floatToRawIntBits(y) & 0xFFFFFFFFL);
    }
}
