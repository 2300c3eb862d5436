/*
 * Walks a trips cursor and recalculates the stats of each finished trip through
 * TripEventRegistry.updateTripStats.
 */
package pl.com.evviria.carassistant.engine;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import pl.com.evviria.carassistant.engine.db.CursorGcBase;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripStatus;

final class TripRecalculator extends CursorGcBase {
    final TripEventRegistry manager;
    final Context context;

    TripRecalculator(TripEventRegistry manager, Cursor cursor, Context context) {
        super(cursor);
        this.manager = manager;
        this.context = context;
    }

    /**
     * RECORDING and CORRUPTED trips are skipped. Each other row is recalculated and saved, so a
     * database write happens for every row while the cursor is still open.
     */
    @Override
    public final void handleRow(Trip trip) {
        if (trip.getStatus() != TripStatus.CORRUPTED && trip.getStatus() != TripStatus.RECORDING) {
            Log.d("DRIVE_ASSISTANT", "Recalculating trip " + trip.getTripId());
            manager.updateTripStats(context, trip);
        }
    }
}
