/*
 * Result of TripVideoCleanupTask: the trip, its video parts that passed verifyVideoFile, and an
 * open log reader.
 */
package pl.com.evviria.carassistant.app.task;

import android.util.SparseArray;

import pl.com.evviria.carassistant.engine.TripLogReader;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.VideoPart;

public final class TripVideoState {
	public Trip trip;
	public SparseArray<VideoPart> videoParts;
	public TripLogReader logReader;
}
