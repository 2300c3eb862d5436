/*
 * Gives access to the TripEventRegistry that saves trip records.
 */
package pl.com.evviria.carassistant.engine;

public interface TripSessionProvider {

    TripEventRegistry getTripSessionManager();
}
