package pl.com.evviria.carassistant.app.ui.fragment;

/**
 * Posts the overlay refresh of the receiver as a Runnable.
 */
final class OverlayUpdateRunnable implements Runnable {
	private final TripStateReceiver fragment;

	private OverlayUpdateRunnable(final TripStateReceiver fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.updateOverlays();
	}

	public static Runnable create(final TripStateReceiver fragment) {
		return new OverlayUpdateRunnable(fragment);
	}
}
