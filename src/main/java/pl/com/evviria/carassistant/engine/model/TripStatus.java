/*
 * Trip states, read back from the database by name with valueOf.
 */
package pl.com.evviria.carassistant.engine.model;

public enum TripStatus {
    NEW, RECORDING, FINISHED, SAVED, DIRTY, CORRUPTED, DELETING
}
