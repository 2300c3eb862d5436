/*
 * Hands the video state from its base task to TripVideoFragment, sets the fragment's time base and
 * seek range, then flips the view switcher to its next child. On failure it closes the activity
 * instead.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.content.Context;
import android.content.Intent;

import pl.com.evviria.carassistant.app.task.TripVideoCleanupTask;
import pl.com.evviria.carassistant.app.task.TripVideoState;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.util.Formatter;

final class TripVideoLoadTask extends TripVideoCleanupTask {
	final TripVideoFragment fragment;

	TripVideoLoadTask(final TripVideoFragment fragment, final Context context, final Trip trip) {
		super(context, trip);
		this.fragment = fragment;
	}

	@Override
	protected final void onSuccess(final TripVideoState state) {
		fragment.logReader = state.logReader;
		fragment.videoParts = state.videoParts;
		// The time base is the timestamp of the part under key 0, or the trip start when that part
		// is missing.
		fragment.videoStartTime = fragment.videoParts.get(0) != null ? fragment.videoParts.get(0).getTimestamp() : fragment.trip.getStart().getTime();
		fragment.seekBar.setMax((int) fragment.trip.getDuration());
		fragment.currentTimeText.setText(Formatter.formatDate(fragment.trip.getStart()));
		fragment.videoSwitcher.showNext();
	}

	@Override
	protected final void onException(final Exception ex) {
		Intent closeIntent = new Intent();
		closeIntent.putExtra("tripID", fragment.trip.getTripId());
		// Result code 500 goes back to the caller with the trip ID before the activity finishes.
		fragment.getActivity().setResult(500, closeIntent);
		fragment.getActivity().finish();
	}
}
