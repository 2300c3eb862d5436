package pl.com.evviria.carassistant.engine;

/** Listener notified when the stored trips change. */
public interface TickListener {
	/**
	 * Receives the TickComponents code of the change.
	 */
	void onTick(final int componentId);
}
