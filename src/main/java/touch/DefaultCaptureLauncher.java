package touch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws the activity's decor view into a Bitmap of its size and keeps the newest one.
 */
public final class DefaultCaptureLauncher implements CaptureLauncher {
    public Bitmap lastCapture;

    @Override
    public void launch(Activity activity, DeviceFingerprint deviceFingerprint, int flags) {
        View decorView = activity.getWindow().getDecorView();
        // A view of no size is not captured.
        if (decorView.getWidth() > 0 && decorView.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
            decorView.draw(new Canvas(bitmap));
            this.lastCapture = bitmap;
        }
    }
}
