/*
 * Feeds synthetic MotionEvents through an Android GestureDetector into a TouchGestureListener
 * under Robolectric, advancing the main looper clock so delayed detector messages fire. It then
 * checks what lands in each TouchNode's gesture list. Environment, Services, SessionState,
 * SyncTask and GestureConfig all hold static state, so setUp rebuilds or resets each one before
 * every test. Some tests call handleGesture, deliverEvent or flushPending directly to test timing,
 * occlusion and rage rules without the detector.
 */
package touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import core.Environment;
import model.PendingLabel;
import model.TouchEvent;
import model.TrackedView;
import model.UiNode;
import model.ViewInfo;
import model.ViewTarget;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import privacy.OcclusionChecker;
import screenrules.ScreenRule;
import services.Services;
import sync.SyncTask;
import util.AppContext;
import viewinfo.DefaultViewInfoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchGestureListenerTest {
    private Activity activity;
    private DefaultCaptureLauncher launcher;
    private RageClickDetector rageDetector;
    private TouchGestureListener listener;
    private GestureDetector detector;
    private SessionState.Timeline timeline;
    private TouchNode home;

    @Before
    public void setUp() {
        // Clearing the singleton makes getInstance build a fresh Environment, so offsets, occluded
        // views, screen rules and queued nodes from an earlier test do not leak in.
        Environment.instance = null;
        GestureConfig.syncOnTouch = false;
        GestureConfig.requireScreenTime = true;
        SyncTask.running = false;
        // trackedViews is static, so each test gets its own empty list.
        SyncTask.trackedViews = new ArrayList<>();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setCurrentActivity(activity);
        Services.instance = new Services();
        SessionState.instance = new SessionState(Environment.getInstance(), Services.instance);
        timeline = SessionState.instance.timeline();
        // A start time of 0 instead of -1 lets gestures through while requireScreenTime is true.
        timeline.startTime = 0;
        // Home is placed 5 seconds in the past so taps fall after its first second;
        // gestureInTheFirstSecond tests show gestures in that window go elsewhere or are dropped.
        home = screen("Home", 5);
        SessionState.instance.currentScreen().name = "Home";
        launcher = new DefaultCaptureLauncher();
        rageDetector = new RageClickDetector();
        // The test keeps its own launcher and rage detector so it can inspect lastCapture, count
        // and rageGestures afterwards.
        listener = new TouchGestureListener(new DefaultViewInfoProvider(), launcher, rageDetector);
        detector = new GestureDetector(activity, listener);
    }

    /**
     * The start time is seconds since Timing.START minus secondsAgo, so secondsAgo 0 gives a
     * screen that has only just started.
     */
    private TouchNode screen(String name, float secondsAgo) {
        TouchNode node = new TouchNode(name, AppContext.secondsSince(Timing.START) - secondsAgo);
        timeline.screens.add(node);
        return node;
    }

    /**
     * Moves Robolectric's main looper clock forward and runs the messages now due, such as the
     * detector's delayed long-press and tap-confirm messages.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * downTime and eventTime are both now, and metaState is 0, so each call is a fresh, separate
     * event.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        detector.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Waiting past the double-tap timeout lets the detector confirm a single tap, so the next
        // tap is not read as the second half of a double tap.
        idle(ViewConfiguration.getDoubleTapTimeout() + 10);
    }

    private static List<Integer> types(TouchNode node) {
        List<Integer> types = new ArrayList<>();
        for (TouchEvent event : node.gestures) {
            types.add(event.type);
        }
        return types;
    }

    /**
     * Tracks the TextView with the name "buy button" and the order 4, the values that
     * touchedViewIsDescribedAndTheScreenCaptured expects to see in the ViewInfo.
     */
    private TextView trackedTextView() {
        FrameLayout parent = new FrameLayout(activity);
        TextView textView = new TextView(activity);
        textView.setText("Buy");
        parent.addView(textView);
        activity.setContentView(parent);
        idle(10);
        SyncTask.trackedViews.add(new TrackedView(textView, new Rect(0, 0, 10, 10), 2, "buy button", 4));
        return textView;
    }

    @Test
    public void tapsLandAtTheTouchLessTheOffset() {
        // With offset (10, 20), the tap at (100, 200) is expected at (90, 180).
        Environment.getInstance().dataController.offsetX = 10;
        Environment.getInstance().dataController.offsetY = 20;
        tap(100, 200);
        TouchEvent event = home.gestures.get(0);
        assertEquals(0, event.type);
        assertEquals(90, event.x);
        assertEquals(180, event.y);
        assertEquals(1, event.orientation);
        assertEquals("Home", event.screenName);

        touch(MotionEvent.ACTION_DOWN, 50, 60);
        touch(MotionEvent.ACTION_UP, 50, 60);
        // Only 100 ms passes between the two taps, under the double-tap timeout. The pair is
        // therefore expected as one type 1 gesture, not two more type 0 taps.
        idle(100);
        touch(MotionEvent.ACTION_DOWN, 50, 60);
        touch(MotionEvent.ACTION_UP, 50, 60);
        assertEquals(List.of(0, 1), types(home));
    }

    @Test
    public void longPressIsRecorded() {
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // Holding the down past the long-press timeout, with no up, is expected to record a type 6
        // gesture.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        assertEquals(List.of(6), types(home));
    }

    @Test
    public void flingSendsTheScrollThenTheSwipe() {
        // The finger moves up 50 px every 10 ms, from y 400 to 200, then lifts at 150. That
        // travels 250 px, past the 100 px and 100 px/s swipe thresholds in GestureConfig.
        touch(MotionEvent.ACTION_DOWN, 100, 400);
        for (int y = 350; y >= 200; y -= 50) {
            idle(10);
            touch(MotionEvent.ACTION_MOVE, 100, y);
        }
        idle(10);
        touch(MotionEvent.ACTION_UP, 100, 150);
        assertEquals(List.of(11, 2), types(home));
        // The swipe's y is expected to be 200, the last move, not 150 where the up happened.
        assertEquals(200, home.gestures.get(1).y);
    }

    @Test
    public void scrollIsSummarisedOnTheNextDown() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        idle(10);
        touch(MotionEvent.ACTION_MOVE, 150, 100);
        idle(10);
        touch(MotionEvent.ACTION_MOVE, 200, 100);
        // A cancel instead of an up means no fling, so the scroll stays pending.
        touch(MotionEvent.ACTION_CANCEL, 200, 100);
        assertTrue(home.gestures.isEmpty());
        // The next down is what turns the pending scroll into a type 11 summary. Its three points
        // are the down at x 100 and the moves at 150 and 200. recalculate then moves the summary's
        // x to the last point, 200.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        TouchEvent summary = home.gestures.get(0);
        assertEquals(11, summary.type);
        assertEquals(3, summary.points.size());
        assertEquals(100, summary.points.get(0).x);
        assertEquals(200, summary.x);
    }

    @Test
    public void screenRuleThatHidesGesturesRecordsNone() {
        Environment.getInstance().occlusionRules.put("Home", new ScreenRule(true));
        tap(100, 200);
        assertTrue(home.gestures.isEmpty());
        // Replacing the rule in the map with a non-hiding one lets the same tap through.
        Environment.getInstance().occlusionRules.put("Home", new ScreenRule(false));
        tap(100, 200);
        assertEquals(1, home.gestures.size());
    }

    @Test
    public void touchOnAnOccludedViewOfTheSameScreenIsDropped() {
        View decorView = activity.getWindow().getDecorView();
        ArrayList<ViewTarget> occludedViews = Environment.getInstance().dataController.occludedViews;
        // The occluded target is the decor view on Home, so a tap anywhere on the decor view is
        // expected to be dropped while the target is enabled.
        occludedViews.add(new ViewTarget(decorView, "Home", true));
        tap(100, 200);
        assertTrue(home.gestures.isEmpty());
        occludedViews.get(0).enabled = false;
        tap(100, 200);
        assertEquals(1, home.gestures.size());
    }

    @Test
    public void occludedViewBoundsIncludeRightAndBottomEdgesOfItsOwnScreenOnly() {
        View decorView = activity.getWindow().getDecorView();
        int[] location = new int[2];
        // The decor view's screen bounds are its location on screen plus its width and height. The
        // offset is 0 here, so raw and recorded coordinates match.
        decorView.getLocationOnScreen(location);
        int right = location[0] + decorView.getWidth();
        int bottom = location[1] + decorView.getHeight();
        ArrayList<ViewTarget> occludedViews = Environment.getInstance().dataController.occludedViews;
        occludedViews.add(new ViewTarget(decorView, "Home", true));
        // A point exactly on the right and bottom edges counts as inside and is dropped. One pixel
        // past either edge is recorded.
        listener.handleGesture(right, bottom, 6);
        assertTrue(home.gestures.isEmpty());
        listener.handleGesture(right + 1, bottom, 6);
        listener.handleGesture(right, bottom + 1, 6);
        assertEquals(2, home.gestures.size());
        // The same view registered for "Other" no longer blocks touches recorded on Home.
        occludedViews.set(0, new ViewTarget(decorView, "Other", true));
        listener.handleGesture(right, bottom, 6);
        assertEquals(3, home.gestures.size());
    }

    @Test
    public void gestureInTheFirstSecondOfAScreenGoesToThePreviousOne() {
        Environment.getInstance().dataController.offsetX = 10;
        Environment.getInstance().dataController.offsetY = 20;
        // Detail starts now, so the tap falls in its first second. The tap is expected on Home at
        // the raw (100, 200), without the offset, with its time set to Detail's start time.
        TouchNode detail = screen("Detail", 0);
        tap(100, 200);
        assertTrue(detail.gestures.isEmpty());
        TouchEvent event = home.gestures.get(0);
        assertEquals(100, event.x);
        assertEquals(200, event.y);
        assertEquals(detail.startTime, event.time, 0.0f);
    }

    @Test
    public void gestureInTheFirstSecondOfTheOnlyScreenIsDropped() {
        timeline.screens.clear();
        // A single screen that has just started has no previous screen to take the gesture, so the
        // gesture is expected to be dropped.
        TouchNode first = screen("Home", 0);
        listener.handleGesture(100, 200, 6);
        assertTrue(first.gestures.isEmpty());
    }

    @Test
    public void gestureBeforeTheTimelineStartsIsDroppedUnlessScreenTimeIsOff() {
        // -1 is the timeline's not-yet-started value. With requireScreenTime the gesture is
        // dropped; turning that off records it on Home.
        timeline.startTime = -1;
        listener.handleGesture(100, 200, 6);
        assertTrue(home.gestures.isEmpty());
        GestureConfig.requireScreenTime = false;
        listener.handleGesture(100, 200, 6);
        assertEquals(1, home.gestures.size());
    }

    @Test
    public void gestureWithNoScreenInTheTimelineIsDropped() {
        timeline.screens.clear();
        // With no screens, the gesture is dropped and no screen is created for it.
        listener.handleGesture(100, 200, 6);
        assertTrue(timeline.screens.isEmpty());
        // A type 12 scroll point followed by a down is expected to leave nothing in pendingEvents.
        listener.handleGesture(100, 200, 12);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(listener.pendingEvents.isEmpty());
    }

    @Test
    public void flushPendingReportsARageRun() {
        for (int i = 0; i < 3; i++) {
            // Three taps 1 px apart, well within maxDistance 50 and maxInterval 0.5 s, form one
            // run.
            listener.handleGesture(100 + i, 200, 0);
        }
        // Nothing later ends the run, so flushPending must report it. The count of 3 meets
        // minCount 3, so every tap is marked rage and the detector is emptied.
        listener.flushPending();
        assertEquals(3, home.gestures.size());
        for (TouchEvent event : home.gestures) {
            assertTrue(event.rage);
        }
        assertEquals(0, rageDetector.count);
        assertTrue(rageDetector.rageGestures.isEmpty());
    }

    @Test
    public void rageRunEndsOnAFarOrLateTapAndNeedsMinCount() {
        for (int i = 0; i < 3; i++) {
            listener.handleGesture(100, 200, 0);
        }
        // This tap is 100 px from the last, past maxDistance 50. That closes the run of three,
        // which is marked rage. The far tap itself starts a new run, so count is 1.
        listener.handleGesture(200, 200, 0);
        assertTrue(home.gestures.get(2).rage);
        assertFalse(home.gestures.get(3).rage);
        assertEquals(1, rageDetector.count);

        // After a double tap, a tap 80 px away still continues the run.
        listener.handleGesture(200, 200, 1);
        listener.handleGesture(280, 200, 0);
        assertEquals(3, rageDetector.count);

        // Moving the run's last tap back by 2 × 0.5 = 1 s puts the next tap more than maxInterval
        // after it. That closes the three-tap run of gestures 3 to 5, and the late tap starts a
        // new run.
        rageDetector.rageGestures.get(2).time -= 2 * rageDetector.maxInterval;
        listener.handleGesture(280, 200, 0);
        assertEquals(1, rageDetector.count);
        assertTrue(home.gestures.get(4).rage);

        listener.handleGesture(280, 200, 0);
        // A tap 180 px away ends a run of two taps, gestures 6 and 7. Two is below minCount, so
        // neither is marked, and the new run holds only the far tap.
        listener.handleGesture(100, 200, 0);
        assertFalse(home.gestures.get(7).rage);
        assertEquals(1, rageDetector.rageGestures.size());
    }

    @Test
    public void touchedViewIsDescribedAndTheScreenCaptured() {
        trackedTextView();
        // A queued UiNode is present before the tap, while the test expects a description and a
        // screen capture.
        Environment.getInstance().nodeQueue().nodes().add(new UiNode());
        // The view info is expected from the tracked TextView: its class, the tracked name and
        // order, its text "Buy", the source "onTouchEvent", and a captured bitmap.
        tap(100, 200);
        ViewInfo viewInfo = home.gestures.get(0).viewInfo;
        assertEquals(TextView.class.getName(), viewInfo.className);
        assertEquals("buy button", viewInfo.name);
        assertEquals(4, viewInfo.order);
        assertEquals("Buy", viewInfo.text);
        assertEquals("onTouchEvent", viewInfo.source);
        assertNotNull(launcher.lastCapture);
    }

    @Test
    public void touchedViewInsideAnOccludedAncestorIsBlanked() {
        TextView textView = trackedTextView();
        View parent = (View) textView.getParent();
        // The occluded parent belongs to "Other", so the tap is still recorded on Home. Only its
        // ViewInfo is expected blanked, with an empty class, no name and order -1.
        Environment.getInstance().dataController.occludedViews.add(new ViewTarget(parent, "Other", true));
        tap(100, 200);
        ViewInfo viewInfo = home.gestures.get(0).viewInfo;
        assertEquals("", viewInfo.className);
        assertNull(viewInfo.name);
        assertEquals(-1, viewInfo.order);
        // An OcclusionChecker with 0 levels checks only the TextView itself and finds no match.
        // The blanking therefore relies on a search that reaches at least one ancestor up.
        OcclusionChecker checker = new OcclusionChecker(0);
        checker.occludedViews = Environment.getInstance().dataController.occludedViews;
        assertFalse(checker.isOccluded(textView));
    }

    @Test
    public void pendingLabelAtTheTouchNamesTheTouchedView() {
        trackedTextView();
        ArrayList<PendingLabel> labels = SessionState.instance.dataFlowQueue.dataQueue().store.pendingLabels;
        labels.add(new PendingLabel(100, 200, "Pay"));
        // This label is one pixel off the touch, so it is neither applied nor removed. Only the
        // exact-position label is consumed, leaving one in the list.
        labels.add(new PendingLabel(101, 200, "Other"));
        tap(100, 200);
        assertEquals("Pay", home.gestures.get(0).viewInfo.name);
        assertEquals(1, labels.size());
    }

    @Test
    public void hidingRuleStillRunsRageDetectionAndLabels() {
        Environment.getInstance().occlusionRules.put("Secret", new ScreenRule(true));
        TouchNode secret = new TouchNode("Secret", 0);
        TouchEvent event = new TouchEvent(0, 10, 100, 200, 100, 200, 0);
        event.viewInfo = new ViewInfo(1, "", null, null, "", null, null);
        ArrayList<PendingLabel> labels = SessionState.instance.dataFlowQueue.dataQueue().store.pendingLabels;
        labels.add(new PendingLabel(100, 200, "Pay"));
        // The event goes straight to a node whose screen rule hides gestures. It is not recorded,
        // yet it still counts toward a rage run, and the pending label still names it and is
        // consumed.
        listener.deliverEvent(event, secret);
        assertTrue(secret.gestures.isEmpty());
        assertEquals(1, rageDetector.count);
        assertEquals("Pay", event.viewInfo.name);
        assertTrue(labels.isEmpty());
    }

    @Test
    public void downStartsASyncWhenSyncOnTouch() {
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        assertFalse(SyncTask.running);
        GestureConfig.syncOnTouch = true;
        // AsyncTask.execute runs onPreExecute on the calling thread, which sets running. Nothing
        // idles the looper afterwards, so onPostExecute has not yet cleared it.
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        assertTrue(SyncTask.running);
    }

    @Test
    public void swipeDirectionSectorsAreHalfOpen() {
        // Screen y grows downward, so (1, -1) is up and right. Each exact diagonal lands in
        // exactly one direction code, and a purely rightward move (dy 0) shares code 4 with the
        // down-right diagonal.
        assertEquals(1, TouchGestureListener.getSwipeDirection(0, 0, 1, -1));
        assertEquals(3, TouchGestureListener.getSwipeDirection(0, 0, -1, -1));
        assertEquals(2, TouchGestureListener.getSwipeDirection(0, 0, -1, 1));
        assertEquals(4, TouchGestureListener.getSwipeDirection(0, 0, 1, 1));
        assertEquals(4, TouchGestureListener.getSwipeDirection(0, 0, 1, 0));
    }
}
