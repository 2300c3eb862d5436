/*
 * Ratings set by TripStatistics.classify, Serializable so Trip can parcel them.
 */
package pl.com.evviria.carassistant.engine.model;

import java.io.Serializable;

public final class TripRating implements Serializable {
    int overallRating;
    int lateralRating;
    int longitudinalRating;
}
