/*
 * Deletes trips on a background thread through the trip registry, either a given list or one trip
 * looked up by id, then shows a toast on success. With the id constructor, call fills the empty
 * list with the looked-up trip before handing it to deleteTrips.
 */
package pl.com.evviria.carassistant.app.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.TripEventRegistry;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.util.AppUtils;

import roboguice.util.RoboAsyncTask;

public final class DeleteTripTask extends RoboAsyncTask<Object> {
	private List<Trip> trips;
	private Long tripId;

	@Override
	public final Object call() {
		TripEventRegistry tripStore = TripEventRegistry.getInstance(getContext());
		// if tripId is not null, trips will have size 1
		if (tripId != null) {
			trips.add(tripStore.getTrip(tripId));
		}
		tripStore.deleteTrips(trips);
		return null;
	}

	@Override
	protected final void onSuccess(Object object) {
		AppUtils.showToast(getContext(), R.string.toast_tripd_deleted_by_user);
	}

	/**
	 * The list reference is stored and tripId stays null, so call deletes exactly these trips.
	 */
	public DeleteTripTask(Context context, List<Trip> trips) {
		super(context);
		this.trips = trips;
	}

	public DeleteTripTask(Context context, Long tripId) {
		super(context);
		this.tripId = tripId;
		this.trips = new ArrayList<Trip>(1);
	}
}
