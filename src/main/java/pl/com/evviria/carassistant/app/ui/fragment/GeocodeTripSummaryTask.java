/*
 * Runs the base trip geocoding. Once that succeeds, it has TripSummaryFragment show the addresses
 * in the view it was given; this class adds nothing on failure.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.content.Context;
import android.location.Geocoder;
import android.view.View;

import pl.com.evviria.carassistant.app.task.GeocodeTripTask;
import pl.com.evviria.carassistant.engine.model.Trip;

final class GeocodeTripSummaryTask extends GeocodeTripTask {
	final TripSummaryFragment fragment;
	final View view;

	GeocodeTripSummaryTask(final TripSummaryFragment fragment, final Context context, final Trip trip,
			final Geocoder geocoder, final View view) {
		super(context, trip, geocoder);
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	protected final void onSuccess(final Void v) throws Exception {
		// Base success handling runs before the addresses are shown.
		super.onSuccess(v);

		fragment.showAddresses(view);
	}
}
