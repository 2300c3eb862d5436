package pl.com.evviria.carassistant.app.ui.fragment;

/**
 * Posts the progress display refresh of the receiver as a Runnable.
 */
final class ProgressUpdateRunnable implements Runnable {
	private final TripStateReceiver fragment;

	private ProgressUpdateRunnable(final TripStateReceiver fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.updateProgressDisplay();
	}

	public static Runnable create(final TripStateReceiver fragment) {
		return new ProgressUpdateRunnable(fragment);
	}
}
