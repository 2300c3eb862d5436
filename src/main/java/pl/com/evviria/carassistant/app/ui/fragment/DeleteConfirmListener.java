package pl.com.evviria.carassistant.app.ui.fragment;

import android.content.DialogInterface;
import android.view.ActionMode;

import java.util.Arrays;

import pl.com.evviria.carassistant.app.task.DeleteTripTask;
import pl.com.evviria.carassistant.engine.model.Trip;

/**
 * Positive button of the delete confirmation; it ends the selection and deletes the captured
 * trips.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    /**
     * Reference to parent action mode callback.
     */
    private final TripListActionModeCallback callback;

    /**
     * Mode that will be finished after the confirmation.
     *
     * @see ActionMode
     */
    private final ActionMode mode;

    /**
     * Selected trips to be deleted.
     */
    private final Trip[] selectedTrips;

    /**
     * Constructs new listener.
     *
     * @param callback      parent callback.
     * @param mode          mode that will be finished after the confirmation.
     * @param selectedTrips trips that will be deleted.
     */
    private DeleteConfirmListener(final TripListActionModeCallback callback, final ActionMode mode, final Trip[] selectedTrips) {
        this.callback = callback;
        this.mode = mode;
        this.selectedTrips = selectedTrips;
    }

    /**
     * Constructs listener.
     *
     * @param callback      parent callback.
     * @param mode          mode that will be finished after the confirmation.
     * @param selectedTrips trips that will be deleted.
     * @return              constructed listener.
     */
    public static DialogInterface.OnClickListener create(final TripListActionModeCallback callback, final ActionMode mode, final Trip[] selectedTrips) {
        return new DeleteConfirmListener(callback, mode, selectedTrips);
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The dialog is closed and the mode finished before the task starts; finishing clears
        // checked positions, but the trips array is already fixed.
        dialog.dismiss();
        mode.finish();
        // Arrays.asList gives a fixed-size list backed by the selected trips array.
        new DeleteTripTask(callback.fragment.getActivity(), Arrays.asList(selectedTrips)).execute();
    }
}
