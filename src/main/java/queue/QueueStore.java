package queue;

import model.PendingLabel;

import java.util.ArrayList;

/**
 * The labels waiting for a touch at their position.
 */
public final class QueueStore {
    public final ArrayList<PendingLabel> pendingLabels = new ArrayList<>();
}
