package model;

/**
 * A label that names the view touched at exactly this position.
 */
public final class PendingLabel {
    public final int x;
    public final int y;
    public final String label;

    public PendingLabel(int x, int y, String label) {
        this.x = x;
        this.y = y;
        this.label = label;
    }
}
