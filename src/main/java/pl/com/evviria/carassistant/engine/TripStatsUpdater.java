package pl.com.evviria.carassistant.engine;

import android.database.Cursor;

import pl.com.evviria.carassistant.engine.a.CursorIterator;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripMetrics;
import pl.com.evviria.carassistant.engine.model.TripStatistics;

final class TripStatsUpdater extends CursorIterator {
    final TripEventRegistry manager;
    final Trip trip;
    final TripMetrics tripInfo;
    final TripStatistics tripDistance;

    TripStatsUpdater(TripEventRegistry manager, Cursor query, Trip trip, TripMetrics tripInfo, TripStatistics tripDistance) {
        super(query);
        this.manager = manager;
        this.trip = trip;
        this.tripInfo = tripInfo;
        this.tripDistance = tripDistance;
    }

    @Override
    public final void handleRow(Tag object) {
        Tag tag = (Tag) object;

        // The start is the first row that has a location. A location already set is never
        // replaced.
        if (trip.getStartLocation() == null && tag.getLocation() != null) {
            trip.setStartLocation(tag.getLocation());
        }
        // The target comes only from the last row. If that row has no location, the target stays
        // unset.
        if (isAtLastRow() && trip.getTargetLocation() == null && tag.getLocation() != null) {
            trip.setTargetLocation(tag.getLocation());
        }
        if (tag.isTag()) {
            trip.setHasTags(true);
        }

        // Every row's location is passed on, including null.
        tripInfo.addLocation(tag.getLocation());
        tripDistance.addSample(tag.getAcceleration());
    }
}
