package pl.com.evviria.carassistant.engine.model;

public interface TripDataProvider {
    /**
     * Returns the trip.
     */
    Trip getTrip();
}
