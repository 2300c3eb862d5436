/*
 * Runs a background loop that every ten seconds checks video storage against two limits read from
 * preferences at construction: a cap on total video size and a minimum free space in the trips
 * directory. When either is breached it runs a TripGcSessionHandler over the saved-video trips
 * cursor, which calls back into needsGcSession and tripStore. If limits are still exceeded
 * afterwards it posts a message with what value 5 at the front of the service's handler queue.
 */
package pl.com.evviria.carassistant.app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;

import pl.com.evviria.carassistant.engine.TripEventRegistry;
import pl.com.evviria.carassistant.engine.TripLoggerService;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;
import pl.com.evviria.carassistant.util.AppUtils;
import pl.com.evviria.carassistant.util.Formatter;

import roboguice.util.RoboAsyncTask;

public final class TripLogsGcTask extends RoboAsyncTask<Object> {
    private long maxLogsSize;
    private long minFreeSpace;

    @Override
    public final Object call() {
        return runGcLoop();
    }

    public TripLogsGcTask(Context context) {
        super(context);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // limits are stored in megabytes
        maxLogsSize = (long) Integer.parseInt(prefs.getString("setting_tracking_video_limit", "10000")) << 10 << 10;
        minFreeSpace = (long) Integer.parseInt(prefs.getString("setting_tracking_video_part_limit", "250")) << 10 << 10;
    }

    private Void runGcLoop() {
        Log.i("DRIVE_ASSISTANT_TRIPSGC", "Trips GC periodic task starts.");
        tripStore = TripEventRegistry.getInstance(getContext());
        while (!future.isCancelled()) {
            if (needsGcSession()) {
                new TripGcSessionHandler(this, tripStore.getSavedVideoTripsCursor()).processRows();
                Log.i("DRIVE_ASSISTANT_TRIPSGC", "GC session finishes.");
                if (needsGcSession()) {
                    // The context must be a TripLoggerService here, or the cast throws.
                    final Handler serviceHandler = ((TripLoggerService) getContext()).getServiceHandler();
                    serviceHandler.sendMessageAtFrontOfQueue(serviceHandler.obtainMessage(5));
                }
            }
            try {
                // Interrupts are swallowed, so only cancelling the future ends the loop.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                // ignore
            }
        }
        return null;
    }

    /**
     * Set in runGcLoop and read by TripGcSessionHandler, so it is null until call runs.
     */
    TripEventRegistry tripStore;

    final boolean needsGcSession() {
        final long logsSize = VideoStorage.getInstance().getTotalSize();
        boolean result = logsSize >= maxLogsSize;
        if (!result) {
            final long available = AppUtils.getAvailableBytes(new StatFs(VideoStorage
                    .getInstance().getTripsDir().getPath()));
            Log.v("DRIVE_ASSISTANT_TRIPSGC", "Available size check: " + Formatter.formatFileSize(available));
            result = available < minFreeSpace;
        }
        if (result) {
            Log.d("DRIVE_ASSISTANT_TRIPSGC", "Starting new Trips GC session. Logs size: " + Formatter.formatFileSize(logsSize)
                    + ", current user space limit: " + Formatter.formatFileSize(maxLogsSize));
        }
        return result;
    }

    @Override
    protected final void onFinally() {
        Log.i("DRIVE_ASSISTANT_TRIPSGC", "Trips GC periodic task finishes.");
        super.onFinally();
    }
}
