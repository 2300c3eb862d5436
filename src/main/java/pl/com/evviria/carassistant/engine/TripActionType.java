/*
 * Aliases for the tick codes; DELETE equals DELETED, so a listener receiving the code cannot tell
 * which name was used.
 */
package pl.com.evviria.carassistant.engine;

/**
 * The registry's names for the TickComponents codes it sends.
 */
public final class TripActionType {
    public static final int SAVED = TickComponents.TRIP_ADDED;
    public static final int RECORDING_UPDATED = TickComponents.TRIP_UPDATED;
    public static final int DELETED = TickComponents.TRIP_REMOVED;
    public static final int DELETE = DELETED;
}
