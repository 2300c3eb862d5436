/*
 * Resolves addresses for one trip on a background thread by passing the given Geocoder and the
 * task's trip to the registry's static resolveAddresses; nothing is returned.
 */
package pl.com.evviria.carassistant.app.task;

import android.content.Context;
import android.location.Geocoder;

import pl.com.evviria.carassistant.engine.TripEventRegistry;
import pl.com.evviria.carassistant.engine.model.Trip;

public class GeocodeTripTask extends AbstractTripTask<Void> {

	private Geocoder geocoder;

	@Override
	public Void call() {
		TripEventRegistry.resolveAddresses(geocoder, getTrip());
		return null;
	}

	public GeocodeTripTask(Context context, Trip trip, Geocoder geocoder) {
		super(context, trip);
		this.geocoder = geocoder;
	}
}
