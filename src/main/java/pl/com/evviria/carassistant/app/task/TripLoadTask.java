package pl.com.evviria.carassistant.app.task;

import android.content.Context;

import pl.com.evviria.carassistant.engine.TripEventRegistry;
import pl.com.evviria.carassistant.engine.model.Trip;

import roboguice.util.RoboAsyncTask;

/**
 * Loads a trip by id, hands it to onTripLoaded, then writes it back through saveTrip.
 */
public abstract class TripLoadTask extends RoboAsyncTask<Object> {
	private long tripId;

	protected abstract void onTripLoaded(Trip trip);

	@Override
	public Object call() {
		final Trip trip = TripEventRegistry.getInstance(getContext()).getTrip(tripId);
		// Runs on the background thread before saveTrip, so changes made to the trip here are
		// saved.
		onTripLoaded(trip);
		TripEventRegistry.getInstance(getContext()).saveTrip(getContext(), trip);
		return trip;
	}

	protected TripLoadTask(Context context, long tripId) {
		super(context);
		this.tripId = tripId;
	}
}
