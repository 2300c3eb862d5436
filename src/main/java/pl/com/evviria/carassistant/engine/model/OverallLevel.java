/*
 * Rating levels from UNKNOWN (0) to HIGH (3); the lateral and longitudinal subclasses inherit
 * these same constants.
 */
package pl.com.evviria.carassistant.engine.model;

/**
 * Levels of a TripRating. The lateral and longitudinal levels share these values, which
 * TripStatistics.classify relies on.
 */
public class OverallLevel {
    public static final int UNKNOWN = 0;
    public static final int LOW = 1;
    public static final int MEDIUM = 2;
    public static final int HIGH = 3;
}
