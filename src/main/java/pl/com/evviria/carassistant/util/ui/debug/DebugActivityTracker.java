/*
 * Writes one debug log line for each activity that is created, resumed or destroyed, always
 * through a single shared instance.
 */
package pl.com.evviria.carassistant.util.ui.debug;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Logs the lifecycle of the app's activities; used only in debuggable builds.
 */
public final class DebugActivityTracker {
    private static DebugActivityTracker instance;

    private DebugActivityTracker() {
    }

    /**
     * Creates the shared instance on the first call, under the class lock; the context is not
     * used, so every caller gets the same object.
     */
    public static synchronized DebugActivityTracker getInstance(Context context) {
        return instance == null ? instance = new DebugActivityTracker() : instance;
    }

    public void onActivityCreated(Activity activity) {
        Log.d("DRIVE_ASSISTANT_DEBUG", "created " + activity);
    }

    public void onActivityResumed(Activity activity) {
        Log.d("DRIVE_ASSISTANT_DEBUG", "resumed " + activity);
    }

    public void onActivityDestroyed(Activity activity) {
        Log.d("DRIVE_ASSISTANT_DEBUG", "destroyed " + activity);
    }
}
