/*
 * Carries one elapsed-time value from ElapsedTimerTask to the UI thread. There, run formats it as
 * a time and writes it into the trip fragment's current-trip-time view.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import pl.com.evviria.carassistant.util.Formatter;

final class ElapsedTimeUpdateRunnable implements Runnable {
    private final ElapsedTimerTask owner;

    /**
     * Milliseconds since the trip started, fixed when the runnable is created.
     */
    private final long elapsed;

    private ElapsedTimeUpdateRunnable(final ElapsedTimerTask owner, final long elapsed) {
        this.owner = owner;
        this.elapsed = elapsed;
    }

    @Override
    public final void run() {
        owner.owner.tripFragment.currentTripTimeView.setText(Formatter.formatTime(elapsed));
    }

    public static Runnable create(final ElapsedTimerTask owner, final long elapsed) {
        return new ElapsedTimeUpdateRunnable(owner, elapsed);
    }
}
