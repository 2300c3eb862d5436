/*
 * Trip task whose call saves the TripSummaryFragment's trip through the trip service, but only
 * when the trip is marked dirty. It returns no result.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.content.Context;

import pl.com.evviria.carassistant.app.task.AbstractTripTask;
import pl.com.evviria.carassistant.engine.TripEventRegistry;
import pl.com.evviria.carassistant.engine.model.Trip;

final class TripSummaryTask extends AbstractTripTask<Object> {
	final TripSummaryFragment fragment;

	TripSummaryTask(TripSummaryFragment fragment, Context context, Trip trip) {
		super(context, trip);
		this.fragment = fragment;
	}

	@Override
	public final Object call() {
		TripEventRegistry service = getTripService();
		Context context = getContext();
		// Uses the fragment's trip at call time, not the trip given to the base constructor.
		Trip trip = fragment.trip;
		if (trip.isDirty()) {
			service.saveTrip(context, trip);
		}
		return null;
	}
}
