/*
 * Runs the registry's trip recalculation on a background thread, logging start and finish, and
 * returns null; the task's context goes both to getInstance and to recalculateTrips.
 */
package pl.com.evviria.carassistant.app.task;

import android.content.Context;
import android.util.Log;

import pl.com.evviria.carassistant.engine.TripEventRegistry;

import roboguice.util.RoboAsyncTask;

public class RecalculateTripsTask extends RoboAsyncTask<Object> {

	public RecalculateTripsTask(Context context) {
		super(context);
	}

	@Override
	public Object call() {
		Log.i("DRIVE_ASSISTANT", "Started recalculating trips.");
		final TripEventRegistry tripStore = TripEventRegistry.getInstance(getContext());
		tripStore.recalculateTrips(getContext());
		Log.i("DRIVE_ASSISTANT", "Finished recalculating trips.");
		return null;
	}
}
