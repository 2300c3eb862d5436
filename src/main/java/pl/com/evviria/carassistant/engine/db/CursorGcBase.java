package pl.com.evviria.carassistant.engine.db;

import android.database.Cursor;

import pl.com.evviria.carassistant.engine.model.Trip;

/**
 * Processes trip rows read from a cursor.
 */
public abstract class CursorGcBase extends CursorProcessor<Trip> {

    public CursorGcBase(final Cursor cursor) {
        super(cursor, false);
    }

    // With reverseOrder, walks the cursor from the last row backwards.
    protected CursorGcBase(Cursor cursor, boolean reverseOrder) {
        super(cursor, reverseOrder);
    }

    @Override
    public final Trip readRow(final Cursor cursor) {
        return CursorReader.toTrip(cursor);
    }

}
