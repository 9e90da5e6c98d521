/*
 * Holds a single fixed flag for a screen; when it is set, that screen's gestures go unrecorded.
 */
package screenrules;

/**
 * The rule for one screen.
 */
public final class ScreenRule {
    private final boolean hidesGestures;

    public ScreenRule(boolean hidesGestures) {
        this.hidesGestures = hidesGestures;
    }

    public boolean hidesGestures() {
        return this.hidesGestures;
    }
}
