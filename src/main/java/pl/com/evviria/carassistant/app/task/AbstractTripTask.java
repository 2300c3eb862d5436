/*
 * Base for RoboGuice background tasks that work on one trip. It keeps the trip and its id, opens a
 * TripEventRegistry only when a subclass first asks for one, and closes that registry when the
 * task finishes.
 */
package pl.com.evviria.carassistant.app.task;

import android.content.Context;

import pl.com.evviria.carassistant.engine.TripEventRegistry;
import pl.com.evviria.carassistant.engine.model.Trip;

import roboguice.util.RoboAsyncTask;

public abstract class AbstractTripTask<T> extends RoboAsyncTask<T> {

    protected Long tripId;

    private TripEventRegistry tripService;

    private Trip trip;

    /**
     * trip must be non-null, because its id is read here.
     */
    protected AbstractTripTask(Context context, Trip trip) {
        super(context);
        this.trip = trip;
        this.tripId = trip.getTripId();
    }

    protected final Trip getTrip() {
        if (trip == null) {
            trip = getTripService().getTrip(tripId);
        }
        return trip;
    }

    protected final TripEventRegistry getTripService() {
        if (tripService == null) {
            tripService = new TripEventRegistry(getContext());
        }
        return tripService;
    }

    @Override
    protected void onFinally() {
        super.onFinally();
        if (tripService != null) {
            tripService.close();
        }
    }

}
