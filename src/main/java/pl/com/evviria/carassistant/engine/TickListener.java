package pl.com.evviria.carassistant.engine;

/** Listener notified about ticks. */
public interface TickListener {
	/**
	 * Receives the running count of seconds from the ticking source.
	 */
	void onTick(final int secondCounter);
}
