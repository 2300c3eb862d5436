/*
 * Builds a TripVideoState for the task's trip on a background thread: the trip, its video parts
 * map and a new TripLogReader that is not closed here. Failing parts are collected in one pass and
 * removed afterwards, so the SparseArray is not changed while walked by position.
 */
package pl.com.evviria.carassistant.app.task;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.com.evviria.carassistant.engine.TripLogReader;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.VideoPart;

/**
 * Finds video parts that verifyVideoFile rejects. It removes them from the returned map and passes
 * them to deleteTripVideos.
 */
public class TripVideoCleanupTask extends AbstractTripTask<TripVideoState> {
	public TripVideoCleanupTask(Context context, Trip trip) {
		super(context, trip);
	}

	@Override
	public TripVideoState call() {
		List<VideoPart> noExists = new ArrayList<VideoPart>();
		TripVideoState state = new TripVideoState();
		state.trip = getTrip();
		state.videoParts = getTripService().getTripVideos(tripId);
		state.logReader = new TripLogReader(state.trip, getContext());
		for (int i = 0; i < state.videoParts.size(); i++) {
			int key = state.videoParts.keyAt(i);
			VideoPart videoPart = state.videoParts.get(key);
			if (!getTripService().verifyVideoFile(state.trip, videoPart)) {
				noExists.add(videoPart);
			}
		}
		for (VideoPart missingPart : noExists) {
			// Removal is keyed by the part's getIndex, which must equal the key it was stored
			// under in the map.
			state.videoParts.remove(missingPart.getIndex());
			Log.w("DRIVE_ASSISTANT", "Removed not existing trip video part " + missingPart.getFileName());
		}
		// Called even when noExists is empty.
		getTripService().deleteTripVideos(getContext(), noExists, getTrip());
		return state;
	}
}
