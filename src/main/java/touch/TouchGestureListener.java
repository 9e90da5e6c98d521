/*
 * Turns Android gesture-detector callbacks into TouchEvent records on the session's screen
 * timeline. Taps, double taps, long presses and qualifying flings each become one event through
 * handleGesture, while scroll points of type 12 gather in pendingEvents until a down, a swipe or
 * another gesture closes them into one type-11 summary. handleGesture shifts positions by the data
 * controller's offset and stamps an orientation; routeEvent drops touches on occluded views and
 * picks the screen node; deliverEvent stores the gesture, feeds the rage-click detector, looks up
 * the touched view and applies queued labels. SessionState, Environment and Services are shared
 * singletons, created lazily wherever they are read.
 */
package touch;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import callbacks.GestureViewCallback;
import collections.Lists;
import com.uxcam.AppConfig;
import core.Environment;
import data.DataController;
import geometry.Bounds;
import geometry.PackedPoint;
import helpers.ViewHelper;
import model.PendingLabel;
import model.TouchEvent;
import model.TrackedView;
import model.UiNode;
import model.ViewInfo;
import model.ViewTarget;
import occlusion.OcclusionRules;
import points.Points;
import privacy.OcclusionChecker;
import queue.DataQueue;
import queue.QueueStore;
import remote.RemoteSettings;
import screenrules.ScreenRule;
import services.Services;
import shapes.Shapes;
import sync.SyncTask;
import util.AppContext;
import viewinfo.DefaultViewInfoProvider;
import viewinfo.ViewInfoProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;

/**
 * Receives callbacks from both a GestureDetector (tap, scroll, fling, long press and double-tap
 * listeners) and a ScaleGestureDetector. Every callback that returns a boolean returns false, so
 * the detectors never report an event as consumed.
 */
public final class TouchGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    public final ViewInfoProvider owner;
    public final CaptureLauncher launcher;
    /**
     * Collects consecutive single and double taps in deliverEvent and reports a run through its
     * listener once the run ends with count at or above minCount.
     */
    public final RageClickDetector rageDetector;
    /**
     * Holds the scroll points (type 12) of the current scroll, oldest first. Each summary takes
     * this list object as its points, so the code assigns a new list after every summary instead
     * of clearing this one. Clearing it would also empty the summary's points.
     */
    public ArrayList<TouchEvent> pendingEvents = new ArrayList<>();
    /**
     * Minimum distance in raw screen pixels that a fling must travel along its main axis, read
     * from index 0 of GestureConfig.gestureThresholds.
     */
    public final int swipeThreshold;
    /**
     * Minimum absolute fling velocity on the main axis, read from index 1 of the same array.
     * onFling compares it with the detector's velocity, which is in pixels per second.
     */
    public final int swipeVelocityThreshold;

    /**
     * The thresholds array must hold at least three entries, because index 2 is read as well.
     */
    public TouchGestureListener(DefaultViewInfoProvider owner, DefaultCaptureLauncher launcher, RageClickDetector rageDetector) {
        this.owner = owner;
        this.launcher = launcher;
        int[] thresholds = GestureConfig.gestureThresholds;
        this.swipeThreshold = thresholds[0];
        this.swipeVelocityThreshold = thresholds[1];
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, thresholds[2], AppContext.getContext().getResources().getDisplayMetrics());
        this.rageDetector = rageDetector;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        if (event != null) {
            // Raw coordinates are positions on the screen, independent of the view the detector is
            // attached to.
            handleGesture(event.getRawX(), event.getRawY(), 0);
        }
        return false;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        handleGesture(event.getRawX(), event.getRawY(), 1);
        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    /**
     * A new finger-down ends any scroll still pending. The first point is copied as a type-11
     * summary that carries all pending points, and it is routed before the list is replaced.
     * Afterwards the sync step runs whether or not a scroll was pending.
     */
    @Override
    public final boolean onDown(MotionEvent event) {
        if (event != null && !this.pendingEvents.isEmpty()) {
            TouchEvent summary = this.pendingEvents.get(0).copy();
            summary.type = 11;
            summary.points = this.pendingEvents;
            summary.recalculate();
            try {
                routeEvent(summary);
            } catch (Exception e) {
                // Any failure, such as a timeline with no screen, drops the summary after logging.
                Logger.tag("y5");
            }
            this.pendingEvents = new ArrayList<>();
        }
        // With syncOnTouch on, every touch-down starts a new SyncTask with the app key and the
        // remote settings of the shared Services.
        if (GestureConfig.syncOnTouch) {
            String appKey = AppConfig.appKey;
            if (Services.instance == null) {
                Services.instance = new Services();
            }
            Services services = Services.instance;
            RemoteSettings remoteSettings = services.remoteSettings();
            new SyncTask(appKey, remoteSettings).execute();
        }
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent event) {
    }

    /**
     * Nothing is recorded here, because this callback also fires for the first tap of a double
     * tap. Single taps are recorded in onSingleTapConfirmed instead.
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY) {
        // Scroll points go through handleGesture, so they get the same offset and orientation as
        // other events. They are dropped when the screen's rule hides gestures.
        if (start != null && end != null) {
            // The first callback of a scroll also adds the down position, so the path starts where
            // the finger landed. Every callback adds the current finger position.
            if (this.pendingEvents.isEmpty()) {
                handleGesture(start.getRawX(), start.getRawY(), 12);
            }
            handleGesture(end.getRawX(), end.getRawY(), 12);
        }
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        // A long press is recorded as type 6 at its raw position.
        if (event != null) {
            handleGesture(event.getRawX(), event.getRawY(), 6);
        }
    }

    @Override
    public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        if (!(start == null || end == null)) {
            // Example: a fling from (100, 500) to (110, 100) gives atan2(400, 10), about 88.6
            // degrees, which is direction 1. Then distanceY 400 and the absolute velocityY must
            // exceed the two thresholds for type 2 to be recorded.
            int swipeDirection = getSwipeDirection(start.getRawX(), start.getRawY(), end.getRawX(), end.getRawY());
            float distanceX = Math.abs(end.getRawX() - start.getRawX());
            float distanceY = Math.abs(end.getRawY() - start.getRawY());
            // Vertical swipes need more than the swipe thresholds of vertical distance and speed,
            // and horizontal swipes the same horizontally. Directions 2, 1, 4, 3 become types 3,
            // 2, 5, 4, the same mapping used for scroll lists.
            if (swipeDirection == 2 && distanceY > this.swipeThreshold && Math.abs(velocityY) > this.swipeVelocityThreshold) {
                handleGesture(end.getRawX(), end.getRawY(), 3);
            } else if (swipeDirection == 1 && distanceY > this.swipeThreshold && Math.abs(velocityY) > this.swipeVelocityThreshold) {
                handleGesture(end.getRawX(), end.getRawY(), 2);
            } else if (swipeDirection == 4 && distanceX > this.swipeThreshold && Math.abs(velocityX) > this.swipeVelocityThreshold) {
                handleGesture(end.getRawX(), end.getRawY(), 5);
            } else if (swipeDirection == 3 && distanceX > this.swipeThreshold && Math.abs(velocityX) > this.swipeVelocityThreshold) {
                handleGesture(end.getRawX(), end.getRawY(), 4);
            }
        }
        return false;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        return false;
    }

    /**
     * Builds one TouchEvent for a screen position. It then either queues the event as a scroll
     * point or routes it, closing any pending scroll first. Any exception is logged and the
     * gesture is lost, and scroll points queued before the failure stay pending.
     */
    public final void handleGesture(float x, float y, int type) {
        try {
            OcclusionRules rules = Environment.getInstance().occlusionRules;
            // SessionState is created on first use from the shared Environment and Services, and
            // each of those is created first if absent. The same block is repeated before every
            // SessionState read in this class.
            if (SessionState.instance == null) {
                if (Environment.instance == null) {
                    Environment.instance = new Environment();
                }
                Environment sharedEnvironment = Environment.instance;
                if (Services.instance == null) {
                    Services.instance = new Services();
                }
                Services sharedServices = Services.instance;
                SessionState.instance = new SessionState(sharedEnvironment, sharedServices);
            }
            SessionState session = SessionState.instance;
            // If the current screen has an occlusion rule that hides gestures, nothing is
            // recorded, not even scroll points. A scroll on such a screen therefore leaves no
            // summary.
            if (rules.hasScreen(session.currentScreen().name)) {
                OcclusionRules currentRules = Environment.getInstance().occlusionRules;
                if (SessionState.instance == null) {
                    if (Environment.instance == null) {
                        Environment.instance = new Environment();
                    }
                    Environment sharedEnvironment = Environment.instance;
                    if (Services.instance == null) {
                        Services.instance = new Services();
                    }
                    Services sharedServices = Services.instance;
                    SessionState.instance = new SessionState(sharedEnvironment, sharedServices);
                }
                SessionState currentSession = SessionState.instance;
                ScreenRule rule = currentRules.get(currentSession.currentScreen().name);
                if (rule != null && rule.hidesGestures()) {
                    return;
                }
            }
            // Event time is in seconds since Timing.START. The last constructor argument keeps the
            // wall-clock time in milliseconds.
            float time = AppContext.secondsSince(Timing.START);
            // The cast truncates toward zero, so 10.9 becomes 10.
            int touchX = (int) x;
            int touchY = (int) y;
            TouchEvent event = new TouchEvent(type, time, touchX, touchY, touchX, touchY, System.currentTimeMillis());
            DataController dataController = Environment.getInstance().dataController;
            int offsetX = dataController.offsetX;
            int offsetY = dataController.offsetY;
            // x and y move into the data controller's frame by subtracting its offset. rawX and
            // rawY are not changed here, and routeEvent tests them against on-screen view
            // positions. With offset (0, 80), a touch at screen (300, 900) gets x = 300 and y =
            // 820.
            event.x -= offsetX;
            event.y -= offsetY;
            // Any points the new event already carries are shifted by the same offset, so they
            // share its frame.
            for (TouchEvent point : event.points) {
                point.x -= offsetX;
                point.y -= offsetY;
            }
            Activity activity = AppContext.getCurrentActivity();
            if (activity.getWindow() != null) {
                activity.getWindow().getDecorView().getLocationOnScreen(new int[2]);
            }
            int rotation = ((WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            Context context = AppContext.getContext();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Configuration configuration = context.getResources().getConfiguration();
            int currentRotation = windowManager.getDefaultDisplay().getRotation();
            // 2 when the device's natural orientation is landscape, otherwise 1
            int displayMode = ((currentRotation == 0 || currentRotation == 2) && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 2 : ((currentRotation == 1 || currentRotation == 3) && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 1;
            // Orientation code from displayMode and the display rotation, where 0 to 3 stand for
            // 0, 90, 180 and 270 degrees. With displayMode 1, rotations 0, 1, 2, 3 give 1, 0, 3,
            // 2; with displayMode 2 they give 0, 3, 2, 1. Example: a portrait-natural phone at
            // rotation 1 reports a landscape configuration, so displayMode is 1 and the
            // orientation is 0.
            int orientation;
            if (displayMode == 1) {
                if (rotation == 0) {
                    orientation = 1;
                } else if (rotation == 1) {
                    orientation = 0;
                } else if (rotation == 2) {
                    orientation = 3;
                } else {
                    orientation = rotation != 3 ? -1 : 2;
                }
            } else if (displayMode != 2) {
                orientation = -1;
            } else if (rotation == 0) {
                orientation = 0;
            } else if (rotation == 1) {
                orientation = 3;
            } else if (rotation == 2) {
                orientation = 2;
            } else {
                orientation = rotation != 3 ? -1 : 1;
            }
            event.orientation = orientation;
            // Scroll points are only queued here. They reach the timeline later, as part of a
            // type-11 summary.
            if (event.type == 12) {
                this.pendingEvents.add(event);
            } else {
                // routeCurrent stays false when a swipe closes a scroll, because a copy of the
                // last scroll point is routed in the swipe's place.
                boolean routeCurrent = false;
                int currentType = event.type;
                if (!this.pendingEvents.isEmpty() && (currentType == 2 || currentType == 3 || currentType == 4 || currentType == 5)) {
                    // A swipe closes the pending scroll: the scroll is sent first, then the swipe in its place
                    TouchEvent summary = this.pendingEvents.get(0).copy();
                    ArrayList<TouchEvent> list = this.pendingEvents;
                    summary.points = list;
                    summary.recalculate();
                    summary.type = 11;
                    routeEvent(summary);
                    ArrayList<TouchEvent> pEvents = this.pendingEvents;
                    // The swipe is recorded at the last scroll point, not at the fling end. Its
                    // raw position is the summary's position after recalculate, with the offset
                    // added back.
                    TouchEvent swipe = pEvents.get(pEvents.size() - 1).copy();
                    swipe.type = event.type;
                    swipe.rawX = Environment.getInstance().dataController.offsetX + summary.x;
                    swipe.rawY = Environment.getInstance().dataController.offsetY + summary.y;
                    routeEvent(swipe);
                    this.pendingEvents = new ArrayList<>();
                } else {
                    // Any other gesture, or a swipe with no scroll pending, first flushes the
                    // pending scroll as a type-11 summary. This keeps the scroll on the timeline
                    // ahead of the gesture that followed it.
                    if (!this.pendingEvents.isEmpty()) {
                        TouchEvent summary = this.pendingEvents.get(0).copy();
                        ArrayList<TouchEvent> pEvents = this.pendingEvents;
                        TouchEvent lastPoint = pEvents.get(pEvents.size() - 1).copy();
                        try {
                            int direction = getSwipeDirection(summary.x, summary.y, lastPoint.x, lastPoint.y);
                            if (direction == 2) {
                                summary.type = 3;
                            } else if (direction == 1) {
                                summary.type = 2;
                            } else if (direction == 4) {
                                summary.type = 5;
                            } else if (direction == 3) {
                                summary.type = 4;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        summary = this.pendingEvents.get(0).copy();
                        summary.type = 11;
                        ArrayList<TouchEvent> list2 = this.pendingEvents;
                        summary.points = list2;
                        summary.recalculate();
                        routeEvent(summary);
                        this.pendingEvents = new ArrayList<>();
                    }
                    routeCurrent = true;
                }
                if (routeCurrent) {
                    routeEvent(event);
                }
            }
        } catch (Exception e) {
            // Failures anywhere in this method, including inside routeEvent, are logged under a
            // tag and swallowed, so the detector callbacks do not throw.
            Logger.tag("y5");
        }
    }

    /**
     * Decides whether an event is kept and which screen node receives it, then hands it to
     * deliverEvent. Events that fail a check are dropped without notice.
     */
    public final void routeEvent(TouchEvent touchEvent) {
        if (SessionState.instance == null) {
            if (Environment.instance == null) {
                Environment.instance = new Environment();
            }
            Environment sharedEnvironment = Environment.instance;
            if (Services.instance == null) {
                Services.instance = new Services();
            }
            Services sharedServices = Services.instance;
            SessionState.instance = new SessionState(sharedEnvironment, sharedServices);
        }
        SessionState session = SessionState.instance;
        float startTime = session.timeline().startTime;
        // Type 10 also skips the occlusion test and the first-second rule below. So once a screen
        // exists, a type-10 event always goes to the newest screen node.
        if (startTime >= 0.0f || !GestureConfig.requireScreenTime || touchEvent.type == 10) {
            if (SessionState.instance == null) {
                if (Environment.instance == null) {
                    Environment.instance = new Environment();
                }
                Environment sharedEnvironment = Environment.instance;
                if (Services.instance == null) {
                    Services.instance = new Services();
                }
                Services sharedServices = Services.instance;
                SessionState.instance = new SessionState(sharedEnvironment, sharedServices);
            }
            SessionState currentSession = SessionState.instance;
            // The event is labelled with the current screen's name, even when it is later
            // delivered to the previous screen's node.
            touchEvent.screenName = currentSession.currentScreen().name;
            if (touchEvent.type != 10) {
                int touchX = touchEvent.rawX;
                int touchY = touchEvent.rawY;
                // Only occluded views that are still referenced, enabled and registered under the
                // event's screen name can drop a touch. The test uses rawX and rawY against
                // on-screen locations.
                Iterator iterator = Environment.getInstance().dataController.occludedViews.iterator();
                boolean insideOccluded = false;
                // Touches on an occluded view of the current screen are dropped
                while (iterator.hasNext()) {
                    ViewTarget next = (ViewTarget) iterator.next();
                    if (next.view.get() != null && next.enabled) {
                        View view = next.view.get();
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        int left = location[0];
                        int top = location[1];
                        int right = view.getWidth() + left;
                        int bottom = view.getHeight() + top;
                        // Bounds are inclusive on every edge. A view at screen (0, 100) sized 200
                        // by 50 spans to right 200 and bottom 150, so a touch at (200, 150) counts
                        // as inside.
                        boolean inside = touchX >= left && touchX <= right && touchY >= top && touchY <= bottom;
                        if (Objects.equals(touchEvent.screenName, next.screenName) && inside) {
                            insideOccluded = true;
                            break;
                        }
                    }
                }
                if (insideOccluded) {
                    return;
                }
            }
            if (SessionState.instance == null) {
                if (Environment.instance == null) {
                    Environment.instance = new Environment();
                }
                Environment sharedEnvironment = Environment.instance;
                if (Services.instance == null) {
                    Services.instance = new Services();
                }
                Services sharedServices = Services.instance;
                SessionState.instance = new SessionState(sharedEnvironment, sharedServices);
            }
            SessionState timelineSession = SessionState.instance;
            ArrayList<TouchNode> screens = timelineSession.timeline().screens;
            TouchNode lastNode = screens.get(screens.size() - 1);
            float timeInScreen = touchEvent.time - lastNode.startTime;
            Environment environment = Environment.getInstance();
            // Gestures within the first second of a screen belong to the previous screen
            if (timeInScreen < 1.0f && touchEvent.type != 10) {
                // When the newest node is the only one, previousIndex is -1 and the early gesture
                // is dropped rather than delivered.
                int previousIndex = screens.indexOf(lastNode) - 1;
                if (previousIndex >= 0) {
                    // adjustedTime equals the newest node's start time, so the event is stamped at
                    // the screen change. With the screen starting at 12.0 s and a tap at 12.4 s,
                    // timeInScreen is 0.4 and the tap is stored at 12.0 s on the previous screen.
                    // A negative start time is clamped to 0.
                    float adjustedTime = touchEvent.time - timeInScreen;
                    touchEvent.time = adjustedTime < 0.0f ? 0.0f : adjustedTime;
                    DataController dataController = environment.dataController;
                    // Only on this path is the offset added back to x and y. Events moved to the
                    // previous screen therefore carry screen coordinates, while those delivered to
                    // the newest screen keep offset ones.
                    touchEvent.x = dataController.offsetX + touchEvent.x;
                    touchEvent.y = dataController.offsetY + touchEvent.y;
                    if (SessionState.instance == null) {
                        if (Environment.instance == null) {
                            Environment.instance = new Environment();
                        }
                        Environment sharedEnvironment = Environment.instance;
                        if (Services.instance == null) {
                            Services.instance = new Services();
                        }
                        Services sharedServices = Services.instance;
                        SessionState.instance = new SessionState(sharedEnvironment, sharedServices);
                    }
                    SessionState previousSession = SessionState.instance;
                    deliverEvent(touchEvent, previousSession.timeline().screens.get(previousIndex));
                }
            } else {
                deliverEvent(touchEvent, lastNode);
            }
        }
    }

    /**
     * Stores the event on the given screen node, then runs three steps in order: rage-click
     * tracking, touched-view lookup, and pending-label matching. The view lookup only runs for
     * screens that have no occlusion rule at all.
     */
    public final void deliverEvent(TouchEvent touchEvent, TouchNode touchNode) {
        Environment env = Environment.getInstance();
        String screenName = touchNode.screenName;
        boolean hasRule = env.occlusionRules.hasScreen(screenName);
        Environment currentEnv = Environment.getInstance();
        String currentScreenName = touchNode.screenName;
        ScreenRule rule = currentEnv.occlusionRules.get(currentScreenName);
        // When the screen's rule hides gestures, the event is kept off the node, but rage tracking
        // and label matching below still run for it.
        if (!(hasRule && rule != null && rule.hidesGestures())) {
            touchNode.gestures.add(touchEvent);
        }
        int type = touchEvent.type;
        // Only single taps (0) and double taps (1) take part in rage-click detection.
        if (type == 0 || type == 1) {
            RageClickDetector rageDetector = this.rageDetector;
            if (!rageDetector.rageGestures.isEmpty()) {
                ArrayList<TouchEvent> rageGestures = rageDetector.rageGestures;
                TouchEvent previousTap = rageGestures.get(rageGestures.size() - 1);
                int dx = touchEvent.x - previousTap.x;
                int dy = touchEvent.y - previousTap.y;
                // The distance is Euclidean in the offset frame, and the interval is in seconds.
                float distance = (float) Math.sqrt(dy * dy + dx * dx);
                float interval = touchEvent.time - previousTap.time;
                int lastType = previousTap.type;
                float maxInterval = rageDetector.maxInterval;
                int maxDistance = rageDetector.maxDistance;
                // A tap too far away or too late after the previous one ends the current sequence
                if (!(lastType == 0 && distance <= maxDistance && interval <= maxInterval || lastType == 1 && distance <= maxDistance * 2 && interval <= maxInterval * 2)) {
                    // A run is reported only if it reached minCount before it is discarded. The
                    // new tap is then added to the fresh list.
                    if (rageDetector.count >= rageDetector.minCount) {
                        RageClickDetector.Listener rageGesturesListener = rageDetector.listener;
                        if (rageGesturesListener != null) {
                            ArrayList<TouchEvent> collected = rageDetector.rageGestures;
                            rageGesturesListener.onRageGestures(collected);
                        }
                    }
                    rageDetector.rageGestures = new ArrayList<>();
                    rageDetector.count = 0;
                }
            }
            rageDetector.add(touchEvent);
        }
        // SyncTask.trackedViews is a static list shared across instances. When it is empty, the
        // view lookup is skipped.
        ArrayList<TrackedView> trackedViews = SyncTask.trackedViews;
        if (!(hasRule && rule != null)) {
            GestureViewCallback gestureCallback = new GestureViewCallback(this, touchEvent, touchNode);
            if (!trackedViews.isEmpty()) {
                ViewInfo touchedView = null;
                TrackedView trackedView = null;
                Iterator<TrackedView> it = trackedViews.iterator();
                while (it.hasNext()) {
                    TrackedView next = it.next();
                    // The first visible tracked view is preferred. If none is visible, the first
                    // element of the list is used.
                    if (next.isVisible()) {
                        trackedView = next;
                        break;
                    }
                }
                if (trackedView == null) {
                    trackedView = Lists.firstOrNull(trackedViews);
                }
                if (trackedView != null) {
                    View view = trackedView.view.get();
                    if (view instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) view;
                        boolean isTraceOverlay = (viewGroup.getChildCount() > 0 ? viewGroup.getChildAt(0).getClass().getName().contains("com.facebook.react.views.traceupdateoverlay.TraceUpdateOverlay") : false);
                        if (isTraceOverlay && trackedViews.size() > 1) {
                            // When the first child of the root group is a React Native trace
                            // overlay, the second tracked view is used, if there is one.
                            trackedView = trackedViews.get(1);
                        }
                    }
                    Environment viewEnv = Environment.getInstance();
                    DataQueue dQueue = Environment.getInstance().nodeQueue();
                    Activity activity = AppContext.getCurrentActivity();
                    if (SessionState.instance == null) {
                        if (Environment.instance == null) {
                            Environment.instance = new Environment();
                        }
                        Environment sharedEnvironment = Environment.instance;
                        if (Services.instance == null) {
                            Services.instance = new Services();
                        }
                        Services sharedServices = Services.instance;
                        SessionState.instance = new SessionState(sharedEnvironment, sharedServices);
                    }
                    SessionState session = SessionState.instance;
                    DeviceFingerprint deviceFingerprint = session.fingerprint().deviceFingerprint;
                    int launchFlags = GestureConfig.launchFlags;
                    this.launcher.launch(activity, deviceFingerprint, launchFlags);
                    AppContext.secondsSince(Timing.START);
                    ArrayList occludedViews = viewEnv.dataController.occludedViews;
                    Iterable nodes = dQueue.nodes();
                    TouchedViewCallback callback = new TouchedViewCallback(gestureCallback);
                    if (Services.instance == null) {
                        Services.instance = new Services();
                    }
                    Services checkerServices = Services.instance;
                    // The shared OcclusionChecker is created on first use and is handed the data
                    // controller's current occluded-view list each time, so the isOccluded call
                    // below sees the latest list.
                    if (checkerServices.viewChecker == null) {
                        checkerServices.viewChecker = new OcclusionChecker(6);
                    }
                    OcclusionChecker checker = checkerServices.viewChecker;
                    if (checker != null) {
                        checker.occludedViews = occludedViews;
                    }
                    if (trackedView != null && trackedView.view.get() != null) {
                        // Nodes from the node queue are copied into a list first, then scanned in
                        // order.
                        ArrayList matchingNodes = new ArrayList<>();
                        Iterator nodeIterator = nodes.iterator();
                        while (nodeIterator.hasNext()) {
                            matchingNodes.add(nodeIterator.next());
                        }
                        Iterator matchIterator = matchingNodes.iterator();
                        UiNode hit;
                        Bounds bounds;
                        long point;
                        // The loop stops at the first node for which the packed touch point lies
                        // inside the computed bounds, with left and top inclusive and right and
                        // bottom exclusive. When the list runs out, hit is null.
                        do {
                            if (!matchIterator.hasNext()) {
                                hit = null;
                                break;
                            }
                            hit = (UiNode) matchIterator.next();
                            bounds = Shapes.rectOf(Points.pack(0.0F, 0.0F), ViewHelper.sizeOf(0.0F, 0.0F));
                            point = Points.pack(touchEvent.x, touchEvent.y);
                        } while (!(PackedPoint.getX(point) >= bounds.left && PackedPoint.getX(point) < bounds.right
                                && PackedPoint.getY(point) >= bounds.top && PackedPoint.getY(point) < bounds.bottom));
                        // A hit reports no view to the callback. A ViewInfo is built from the
                        // tracked view only when no node matched.
                        if (hit != null) {
                            callback.onResult(null);
                        } else {
                            View targetView = trackedView.view.get();
                            Boolean occludedFlag;
                            if (targetView != null) {
                                if (Services.instance == null) {
                                    Services.instance = new Services();
                                }
                                Services viewServices = Services.instance;
                                if (viewServices.viewChecker == null) {
                                    viewServices.viewChecker = new OcclusionChecker(6);
                                }
                                OcclusionChecker viewChecker = viewServices.viewChecker;
                                if (viewChecker != null) {
                                    occludedFlag = viewChecker.isOccluded(targetView);
                                } else {
                                    occludedFlag = null;
                                }
                            } else {
                                occludedFlag = null;
                            }
                            boolean hidden = occludedFlag;
                            View touched = trackedView.view.get();
                            try {
                                String name = touched.getClass().getName();
                                JSONArray superclasses = ViewHelper.superclassNames(touched.getClass());
                                int id = touched.getId();
                                String[] resourcePrefixes = AppContext.resourcePrefixes;
                                String resourceName = "";
                                // getResourceName throws for a view without a resource id, which
                                // leaves resourceName empty.
                                try {
                                    resourceName = touched.getResources().getResourceName(touched.getId());
                                } catch (Exception ignored) {
                                }
                                // When the checker marks the view hidden, the resource and class
                                // names are blanked, order becomes -1, and the view's name and
                                // details are not copied. A hidden view is therefore reported
                                // without identifying text.
                                String resourceLabel = hidden ? "" : resourceName;
                                Rect rect = trackedView.bounds;
                                Integer position = trackedView.position;
                                String className = hidden ? "" : name;
                                ViewInfo viewInfo = new ViewInfo(id, resourceLabel, rect, position, className, trackedView, superclasses);
                                if (!hidden) {
                                    String viewName = trackedView.viewName;
                                    viewInfo.setName(viewName);
                                    viewInfo.order = trackedView.order;
                                    ViewHelper.applyDetails(touched, viewInfo);
                                } else {
                                    viewInfo.order = -1;
                                }
                                viewInfo.source = "onTouchEvent";
                                touchedView = viewInfo;
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            // If building the info throws, touchedView stays null and the callback
                            // receives null.
                            callback.onResult(touchedView);
                        }
                    } else {
                        // A tracked view whose reference has been cleared also yields null.
                        callback.onResult(touchedView);
                    }
                }
            }
        }
        if (SessionState.instance == null) {
            if (Environment.instance == null) {
                Environment.instance = new Environment();
            }
            Environment sharedEnvironment = Environment.instance;
            if (Services.instance == null) {
                Services.instance = new Services();
            }
            Services sharedServices = Services.instance;
            SessionState.instance = new SessionState(sharedEnvironment, sharedServices);
        }
        SessionState flowSession = SessionState.instance;
        DataQueue dq = flowSession.dataFlowQueue.dataQueue();
        QueueStore store = dq.store;
        ArrayList pendingLabels = store.pendingLabels;
        // Matches are collected here and removed after the loop, because removing from
        // pendingLabels while iterating over it would throw ConcurrentModificationException.
        ArrayList matched = new ArrayList<>();
        // Labels queued for this touch position are applied to the touched view
        for (Object item : pendingLabels) {
            PendingLabel pendingLabel = (PendingLabel) item;
            // Matching needs exact integer equality of x and y. Several labels at the same
            // position are each applied in list order, and all of them are removed.
            if (touchEvent.x == pendingLabel.x && touchEvent.y == pendingLabel.y) {
                ViewInfo info = touchEvent.viewInfo;
                info.setName(pendingLabel.label);
                matched.add(pendingLabel);
            }
        }
        store.pendingLabels.removeAll(matched);
    }

    /**
     * Ends the current rage run the same way a distant or late tap does in deliverEvent: the run
     * is reported if count reached minCount, then reset either way.
     */
    public final void flushPending() {
        RageClickDetector detector = this.rageDetector;
        if (detector.count >= detector.minCount) {
            RageClickDetector.Listener listener = detector.listener;
            if (listener != null) {
                ArrayList<TouchEvent> rageGestures = detector.rageGestures;
                listener.onRageGestures(rageGestures);
            }
        }
        detector.rageGestures = new ArrayList<>();
        detector.count = 0;
    }

    // Direction code from the angle of the movement: 1, 2, 3 or 4
    public static int getSwipeDirection(float startX, float startY, float endX, float endY) {
        // The screen's y difference is flipped so upward motion is positive, and the result is
        // mapped to [0, 360). Rightward motion gives 0, which is direction 4; upward gives 90,
        // direction 1; leftward gives 180, direction 3; downward gives 270, direction 2.
        double angle = ((Math.atan2(startY - endY, endX - startX) + Math.PI) * 180.0 / Math.PI + 180.0) % 360.0;
        if (angle >= 45.0 && angle < 135.0) {
            return 1;
        }
        if (angle >= 0.0 && angle < 45.0 || angle >= 315.0 && angle < 360.0) {
            return 4;
        }
        return angle >= 225.0 && angle < 315.0 ? 2 : 3;
    }
}
