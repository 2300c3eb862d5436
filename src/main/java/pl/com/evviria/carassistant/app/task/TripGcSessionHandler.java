/*
 * For each trip row from the cursor, fetches its video parts and deletes them one at a time,
 * asking the owning TripLogsGcTask after each successful delete whether limits are still exceeded,
 * and stopping the whole cursor walk once they are not.
 */
package pl.com.evviria.carassistant.app.task;

import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import java.util.Arrays;

import pl.com.evviria.carassistant.engine.db.CursorGcBase;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.VideoPart;

/**
 * Deletes the videos of each trip, oldest first, until the storage limits are met again.
 */
final class TripGcSessionHandler extends CursorGcBase {
	final TripLogsGcTask owner;

	TripGcSessionHandler(TripLogsGcTask owner, Cursor cursor) {
		super(cursor, true);
		this.owner = owner;
	}

	@Override
	public void handleRow(Trip trip) {
		SparseArray<VideoPart> videoMap = owner.tripStore.getTripVideos(trip.getTripId());
		while (videoMap.size() != 0) {
			if (owner.isCancelled()) {
				break;
			}

			// keyAt(0) is the smallest key in the SparseArray; every branch removes index 0, so
			// the loop shrinks the map each pass and ends.
			VideoPart videoPart = videoMap.get(videoMap.keyAt(0));
			if (owner.tripStore.deleteTripVideos(owner.getContext(), Arrays.asList(videoPart), trip)) {
				Log.d("DRIVE_ASSISTANT_TRIPSGC", "Deleted oldest video from tripID " + trip.getTripId());
				videoMap.removeAt(0);
				if (!owner.needsGcSession()) {
					stop();
					break;
				}
			} else {
				if (owner.tripStore.verifyVideoFile(trip, videoPart)) {
					Log.e("DRIVE_ASSISTANT_TRIPSGC", "Unable to file trip video file");
					// It stays on disk; the next part is tried.
					videoMap.removeAt(0);
				} else {
					videoMap.removeAt(0);
				}
			}
		}
	}
}
