package pl.com.evviria.carassistant.app.ui.fragment;

/**
 * Posts the speed display refresh of the receiver as a Runnable.
 */
final class SpeedUpdateRunnable implements Runnable {
	private final TripStateReceiver fragment;

	private SpeedUpdateRunnable(final TripStateReceiver fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.updateSpeedDisplay();
	}

	public static Runnable create(final TripStateReceiver fragment) {
		return new SpeedUpdateRunnable(fragment);
	}
}
