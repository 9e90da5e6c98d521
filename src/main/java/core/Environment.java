package core;

import data.DataController;
import occlusion.OcclusionRules;
import queue.DataQueue;

/**
 * Shared state of the library: screen rules, the data controller and the node queue.
 */
public final class Environment {
    public static Environment instance;
    public final OcclusionRules occlusionRules = new OcclusionRules();
    public final DataController dataController = new DataController();
    private final DataQueue nodeQueue = new DataQueue();

    public static Environment getInstance() {
        if (instance == null) {
            instance = new Environment();
        }
        return instance;
    }

    public DataQueue nodeQueue() {
        return this.nodeQueue;
    }
}
