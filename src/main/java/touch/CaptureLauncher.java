package touch;

import android.app.Activity;

/**
 * Captures the screen when a touched view is looked up.
 */
public interface CaptureLauncher {
    void launch(Activity activity, DeviceFingerprint deviceFingerprint, int flags);
}
