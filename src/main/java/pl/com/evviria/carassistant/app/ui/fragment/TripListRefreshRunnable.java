package pl.com.evviria.carassistant.app.ui.fragment;

/**
 * Shows the progress bar for one list position when posted.
 */
final class TripListRefreshRunnable implements Runnable {
	private final TripListFragment fragment;
	private final int position;

	private TripListRefreshRunnable(final TripListFragment fragment, final int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public final void run() {
		fragment.showProgressBar(position);
	}

	public static Runnable create(final TripListFragment fragment, final int position) {
		return new TripListRefreshRunnable(fragment, position);
	}
}
