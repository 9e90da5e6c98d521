package touch;

import core.Environment;
import queue.DataQueue;
import services.Services;

import java.util.ArrayList;

/**
 * The recording session: its timeline of screens, the current screen, the device fingerprint and
 * the data-flow queue.
 */
public final class SessionState {
    public static SessionState instance;
    public final DataFlowQueue dataFlowQueue;
    private final Timeline timeline = new Timeline();
    private final Screen currentScreen = new Screen();
    private final Fingerprint fingerprint = new Fingerprint();

    public SessionState(Environment environment, Services services) {
        this.dataFlowQueue = new DataFlowQueue(environment.nodeQueue());
    }

    public Timeline timeline() {
        return this.timeline;
    }

    public Screen currentScreen() {
        return this.currentScreen;
    }

    public Fingerprint fingerprint() {
        return this.fingerprint;
    }

    /**
     * The screens in the order they were shown.
     */
    public static final class Timeline {
        /**
         * Seconds since Timing.START, -1 until the caller starts the timeline.
         */
        public float startTime = -1.0f;
        public final ArrayList<TouchNode> screens = new ArrayList<>();
    }

    public static final class Screen {
        public String name;
    }

    public static final class Fingerprint {
        public final DeviceFingerprint deviceFingerprint = new DeviceFingerprint();
    }

    public static final class DataFlowQueue {
        private final DataQueue dataQueue;

        DataFlowQueue(DataQueue dataQueue) {
            this.dataQueue = dataQueue;
        }

        public DataQueue dataQueue() {
            return this.dataQueue;
        }
    }
}
