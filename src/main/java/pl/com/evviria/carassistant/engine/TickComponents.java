/*
 * Integer codes telling a tick listener whether a stored trip was added, updated or removed.
 */
package pl.com.evviria.carassistant.engine;

/**
 * Codes passed to TickListener.onTick when the stored trips change.
 */
public final class TickComponents {
    public static final int TRIP_ADDED = 1;
    public static final int TRIP_UPDATED = 2;
    public static final int TRIP_REMOVED = 3;
}
