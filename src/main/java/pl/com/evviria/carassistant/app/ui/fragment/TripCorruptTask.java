package pl.com.evviria.carassistant.app.ui.fragment;

import android.content.Context;

import pl.com.evviria.carassistant.app.task.TripLoadTask;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripStatus;

/**
 * Loads a trip by id for the list fragment and sets CORRUPTED on the loaded Trip object.
 */
final class TripCorruptTask extends TripLoadTask {

    /**
     * Reference to parent fragment.
     */
    final TripListFragment fragment;

    /**
     * Constructs new task that marks the trip as corrupted.
     *
     * @param fragment   parent fragment.
     * @param context   context from upper part of the application layer.
     * @param tripId    identifier of the trip that should be marked.
     */
    TripCorruptTask(final TripListFragment fragment, final Context context, final long tripId) {
        super(context, tripId);
        this.fragment = fragment;
    }

    @Override
    protected final void onTripLoaded(final Trip trip) {
        trip.setStatus(TripStatus.CORRUPTED);
    }
}
