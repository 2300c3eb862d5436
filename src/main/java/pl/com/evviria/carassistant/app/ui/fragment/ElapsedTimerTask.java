/*
 * Timer task that works only while the trip fragment is visible: it measures the time since the
 * trip start and posts it to the UI thread for display.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import java.util.TimerTask;

final class ElapsedTimerTask extends TimerTask {
	final TripStateReceiver owner;

	ElapsedTimerTask(final TripStateReceiver owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.tripFragment.isVisible()) {
			final long elapsed = System.currentTimeMillis() - owner.tripFragment.tripStartDate.getTime();

			owner.tripFragment.getActivity().runOnUiThread(ElapsedTimeUpdateRunnable.create(this, elapsed));
		}
	}
}
