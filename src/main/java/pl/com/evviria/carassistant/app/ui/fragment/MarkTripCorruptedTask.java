package pl.com.evviria.carassistant.app.ui.fragment;

import android.content.Context;

import pl.com.evviria.carassistant.app.task.TripLoadTask;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripStatus;

/**
 * Loads a trip by id and sets CORRUPTED on the loaded Trip; only that object's status is changed
 * here.
 */
final class MarkTripCorruptedTask extends TripLoadTask {

    /**
     * Reference to parent adapter.
     */
    final TripListAdapter adapter;

    /**
     * Constructs new task that marks the trip as corrupted.
     *
     * @param adapter   parent adapter.
     * @param context   context from upper part of the application layer.
     * @param tripId    identifier of the trip that should be marked.
     */
    MarkTripCorruptedTask(final TripListAdapter adapter, final Context context, final long tripId) {
        super(context, tripId);
        this.adapter = adapter;
    }

    @Override
    protected final void onTripLoaded(final Trip trip) {
        trip.setStatus(TripStatus.CORRUPTED);
    }
}
