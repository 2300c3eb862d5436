/*
 * Buffers trip samples in memory and writes them to the trip_logs table of a per-trip database in
 * batches of up to 100, with each batch inside one transaction. queue triggers a flush when the
 * buffer reaches 100, and close flushes the remainder before closing the database.
 */
package pl.com.evviria.carassistant.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import pl.com.evviria.carassistant.engine.db.TripDatabaseHelper;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.Trip;

/**
 * Database handler that persist recording logs to compatibile SQLite3 database
 * format.
 */
public final class TripLogWriter implements Closeable {

	private TripDatabaseHelper database;
	
	private List<Tag> buffer;
	
	public TripLogWriter(Trip trip, Context context) {
		database = new TripDatabaseHelper(trip, context);
		buffer = new ArrayList<Tag>(100);
	}
	
	public void queue(Tag tag) {
		buffer.add(tag);
		if (buffer.size() >= 100) {
			flush();
		}
	}
	
	/** Flushes all queued records to disk. */
	public void flush() {
		if (!buffer.isEmpty()) {
			Log.d("TripLogWriter", "performing flush().");
			
			SQLiteDatabase db = database.getWritableDatabase();
			
			try {
				// All inserts of a batch commit together; if an exception escapes, endTransaction
				// rolls the batch back.
				db.beginTransaction();
				for (Tag tag : buffer) {
					ContentValues values = new ContentValues();
					// The sample time in milliseconds becomes the row _id, which
					// TripLogReader.readAt compares against.
					values.put("_id", tag.getTime());
					values.put("video_number", tag.getVideoNumber());
					values.put("acc_x", tag.getAcceleration()[0]);
					values.put("acc_y", tag.getAcceleration()[1]);
					values.put("acc_z", tag.getAcceleration()[2]);
					values.put("acc_accuracy", tag.getAccAccuracy());
					values.put("tag", tag.isTag());
					// Samples without a location leave speed, position and location accuracy unset
					// in their row.
					if (tag.getLocation() != null) {
						values.put("speed", tag.getLocation().getSpeed());
						values.put("longitude", tag.getLocation().getLongitude());
						values.put("latitude", tag.getLocation().getLatitude());
						values.put("loc_accuracy", tag.getLocation().getAccuracy());
					}
					db.insert("trip_logs", null, values);
				}
				db.setTransactionSuccessful();
				// The buffer is cleared only after the transaction is marked successful, so a
				// batch that throws stays queued for the next flush.
				buffer.clear();
				
				Log.d("TripLogWriter", "transaction successful.");

			} finally {
				db.endTransaction();
			}
		}
	}

	@Override
	public void close() {
		flush();
		database.close();
	}
}
