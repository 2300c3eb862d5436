package pl.com.evviria.carassistant.app.ui.fragment;

/**
 * Posts the time display refresh of the receiver as a Runnable.
 */
final class TimeDisplayRunnable implements Runnable {
	private final TripStateReceiver fragment;

	private TimeDisplayRunnable(final TripStateReceiver fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.updateTimeDisplay();
	}

	public static Runnable create(final TripStateReceiver fragment) {
		return new TimeDisplayRunnable(fragment);
	}
}
