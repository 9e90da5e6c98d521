package model;

/**
 * A queued node of the view tree.
 */
public final class UiNode {
}
