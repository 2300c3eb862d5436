package pl.com.evviria.carassistant.engine;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.evviria.carassistant.engine.db.CursorReader;
import pl.com.evviria.carassistant.engine.db.TripDatabaseHelper;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.flags.AppFlags;
import pl.com.evviria.carassistant.util.Logger;

/**
 * Providing access to source SQLite3 database formatted for manipulating
 * traffic trip sensor data.
 */
public final class TripLogReader {
	TripDatabaseHelper database;

	/**
	 * Creates database access client for specific trip.
	 *
	 * @param trip
	 *            trip object that this client shall access
	 * @param context
	 *            system context
	 */
	public TripLogReader(Trip trip, Context context) {
		database = new TripDatabaseHelper(trip, context);
		Log.i("DRIVE_ASSISTANT", "TRIP_LOG_READER: opened trip reader for " + trip);
	}

	/**
	 * Reads raw trip log data at nearest approximated time point.
	 *
	 * @param time
	 *            time point to query
	 * @return trip log data at nearest time or NULL if there is no log data at
	 *         all
	 */
	public Tag readAt(long time) {
		Tag result = null;
		Cursor cursor = null;

		try {
			// _id holds the sample time, because the writer stores tag.getTime() there. So this
			// returns a row at or after time, never one before it.
			cursor = database.getReadableDatabase().rawQuery("SELECT * FROM trip_logs WHERE _id >= ? LIMIT 1",
					new String[] { String.valueOf(time) });

			// If no row is at or after time, the result stays null and a warning is logged.
			if (cursor.moveToFirst()) {
				result = CursorReader.toTag(cursor);
				if (AppFlags.debuggable) {
	                Logger.logVerbose("DRIVE_ASSISTANT", "TRIP_LOG_READER: seek: " + (new Date(time)) + ", log: " + result);
	            }
			} else {
				Log.w("DRIVE_ASSISTANT", "TRIP_LOG_READER: seek: " + (new Date(time)) + " returned no data!");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Reads all tagged data.
	 *
	 * @return all tags
	 */
	public List<Tag> readAllTagged() {
		List<Tag> results = new ArrayList<Tag>();
		// The writer stores the tag flag as a boolean, so tagged rows match tag = 1.
		Cursor cursor = database.getReadableDatabase().rawQuery(
				"SELECT * FROM trip_logs WHERE tag = 1", new String[] {});

		// collect all the tagged data to ArrayList
		new TaggedLogCollector(this, cursor, results).processRows();

		return results;
	}

	/**
	 * Reads trip data as raw dump of SQLite3 column structure.
	 *
	 * @return cursor to matched rows
	 */
	public Cursor queryAll() {
		// The caller owns the returned cursor and must close it.
		return database.getReadableDatabase().rawQuery(
				"SELECT * FROM trip_logs", new String[] {});
	}

	/** Closes connection to storage database. */
	public void close() {
		database.close();
	}
}
