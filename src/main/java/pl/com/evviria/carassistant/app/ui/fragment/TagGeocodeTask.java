/*
 * Reverse-geocodes the location of TagFragment's tag to at most one address in a RoboAsyncTask. It
 * then shows that address in the fragment's address text and hides the fragment's progress bar.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;

import java.io.IOException;
import java.util.List;

import pl.com.evviria.carassistant.util.Formatter;
import roboguice.util.RoboAsyncTask;

final class TagGeocodeTask extends RoboAsyncTask<Address> {
	final TagFragment fragment;
	final Geocoder geocoder;

	TagGeocodeTask(final TagFragment fragment, final Context context, final Geocoder geocoder) {
		super(context);
		this.fragment = fragment;
		this.geocoder = geocoder;
	}

	@Override
	public final Address call() throws IOException {
		// Requires the tag to have a location, and asks for a single result.
		List<Address> addresses = geocoder.getFromLocation(fragment.tag.getLocation().getLatitude(),
				fragment.tag.getLocation().getLongitude(), 1);
		// A null or empty result list yields a null address, which still reaches onSuccess and is
		// passed to the formatter.
		return addresses != null && !addresses.isEmpty() ? addresses.get(0) : null;
	}

	@Override
	protected final void onSuccess(final Address address) throws Exception {
		fragment.textViewTagAddress.setText(Formatter.formatAddress(address));
		fragment.textViewTagAddress.setVisibility(View.VISIBLE);
		fragment.progressBarTagAddress.setVisibility(View.GONE);
		super.onSuccess(address);
	}

	@Override
	protected final void onException(final Exception e) throws RuntimeException {
		// The address stays hidden, but the progress bar stops.
		fragment.progressBarTagAddress.setVisibility(View.GONE);
		super.onException(e);
	}
}
