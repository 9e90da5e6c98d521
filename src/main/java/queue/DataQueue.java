package queue;

import model.UiNode;

import java.util.ArrayList;

/**
 * Queued nodes and the store of pending labels.
 */
public final class DataQueue {
    public final QueueStore store = new QueueStore();
    private final ArrayList<UiNode> nodes = new ArrayList<>();

    public ArrayList<UiNode> nodes() {
        return this.nodes;
    }
}
