/*
 * Reads the trip log rows one by one and fills the trip's start and target location and tag flag.
 * It also feeds each row's location and acceleration into the distance and statistics accumulators
 * given by updateTripStats.
 */
package pl.com.evviria.carassistant.engine;

import android.database.Cursor;

import pl.com.evviria.carassistant.engine.db.CursorIterator;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripMetrics;
import pl.com.evviria.carassistant.engine.model.TripStatistics;

final class TripStatsUpdater extends CursorIterator {
    final TripEventRegistry manager;
    final Trip trip;
    final TripMetrics tripDistance;
    final TripStatistics tripStatistics;

    TripStatsUpdater(TripEventRegistry manager, Cursor query, Trip trip, TripMetrics tripDistance, TripStatistics tripStatistics) {
        super(query);
        this.manager = manager;
        this.trip = trip;
        this.tripDistance = tripDistance;
        this.tripStatistics = tripStatistics;
    }

    @Override
    public final void handleRow(Tag tag) {

        // The first row with a location becomes the start, unless the trip already had one.
        if (trip.getStartLocation() == null && tag.getLocation() != null) {
            trip.setStartLocation(tag.getLocation());
        }
        // The target comes only from the last row. If that row has no location, the target stays
        // null and resolveAddresses later skips geocoding.
        if (isAtLastRow() && trip.getTargetLocation() == null && tag.getLocation() != null) {
            trip.setTargetLocation(tag.getLocation());
        }
        if (tag.isTag()) {
            trip.setHasTags(true);
        }

        tripDistance.addLocation(tag.getLocation());
        tripStatistics.addSample(tag.getAcceleration());
    }
}
