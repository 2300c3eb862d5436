/*
 * Drives the contextual action mode for multi-select in the trip list. The mode can be created
 * only while TripLoggerService is not running, and creation hides the open-folder and video-share
 * items. Each check change updates the subtitle count and redraws the changed row. A menu click
 * gathers the checked trips from the list cursor and then either opens a delete confirmation,
 * whose buttons go to DeleteConfirmListener or CancelDialogListener, or shares the videos of those
 * trips. Destroying the mode clears the checked positions.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.TripLoggerService;
import pl.com.evviria.carassistant.engine.db.CursorReader;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;
import pl.com.evviria.carassistant.util.AppUtils;
import pl.com.evviria.carassistant.util.ui.TitleDividerListener;

final class TripListActionModeCallback implements AbsListView.MultiChoiceModeListener {

    /**
     * Parent list fragment.
     */
    final TripListFragment fragment;

    /**
     * Constructs list action mode callback for given fragment.
     *
     * @param fragment  parent fragment.
     */
    TripListActionModeCallback(final TripListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {

        // Stays false for any other item id, which reports the click as not handled.
        boolean menuActionProcessed = false;
        final SparseBooleanArray checkedItems = fragment.getListView().getCheckedItemPositions();
        /* unchecked positions stay in the array with false value, so only the checked trips are collected. */
        final List<Trip> checkedTrips = new ArrayList<Trip>();
        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i)) {
                // Each key is a list position; the adapter's item at that position is cast to a
                // Cursor and read into a Trip.
                checkedTrips.add(CursorReader.toTrip((Cursor) fragment.getListView().getAdapter()
                        .getItem(checkedItems.keyAt(i))));
            }
        }
        // Both branches work on this one snapshot of the selection, taken before the dialog
        // appears, so later check changes do not alter what gets deleted.
        final Trip[] trips = checkedTrips.toArray(new Trip[checkedTrips.size()]);

        switch (item.getItemId()) {
            case R.id.trip_delete:
                // The message is formatted with the number of checked trips, so three checked rows
                // give 3. The positive button finishes the mode and deletes the trips; the
                // negative button only finishes the mode.
                final Dialog confirmationDialog = new AlertDialog.Builder(fragment.getActivity())
                        .setTitle(R.string.dialog_confirm_delete_title).setIcon(android.R.drawable.ic_menu_delete)
                        .setMessage(String.format(fragment.getResources().getString(R.string.dialog_confirm_delete_message),
                                trips.length))
                        .setPositiveButton(android.R.string.yes, DeleteConfirmListener.create(this, mode, trips))
                        .setNegativeButton(android.R.string.no, CancelDialogListener.create(mode)).create();

                // The listener is attached before show() so that it is in place when the dialog
                // appears.
                confirmationDialog.setOnShowListener(new TitleDividerListener(fragment.getActivity()));
                confirmationDialog.show();
                menuActionProcessed = true;
                break;

            case R.id.trip_video_share:
                // Collects the videos of every checked trip in order; a trip with no videos adds
                // nothing, so the list can end up empty.
                final List<File> files = new ArrayList<File>();
                for (final Trip trip : trips) {
                    files.addAll(VideoStorage.getInstance().listVideos(trip));
                }
                AppUtils.shareVideos(fragment.getActivity(), files);
                menuActionProcessed = true;
                break;
        }

        return menuActionProcessed;
    }

    @Override
    public final boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        boolean result = false;
        if (!AppUtils.isServiceRunning(fragment.getActivity(), TripLoggerService.class)) { /* selection is only allowed while no trip is being recorded. */
            mode.getMenuInflater().inflate(R.menu.trips_context_menu, menu);
            // Walks the inflated menu and hides only the open-folder and share items; every other
            // item stays visible.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                if (menuItem.getItemId() == R.id.trip_open_folder || menuItem.getItemId() == R.id.trip_video_share) {
                    menuItem.setVisible(false);
                }
            }

            mode.setTitle(R.string.label_select_items);
            // Returning false while the service runs aborts the mode, so no multi-select starts
            // during recording.
            result = true;
        }
        return result;
    }

    @Override
    public final void onDestroyActionMode(final ActionMode mode) {
        // Clears the checked positions so that the next mode starts with nothing selected.
        fragment.getListView().getCheckedItemPositions().clear();
    }

    @Override
    public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        // False tells the framework that the menu was not changed.
        return false;
    }

    @Override
    public final void onItemCheckedStateChanged(final ActionMode mode, final int position,
                                                final long id, final boolean checked) {
        /* show the number of selected trips and refresh the changed row. */
        final int checkedCount = fragment.getListView().getCheckedItemCount();
        // For example, a count of 0 clears the subtitle, 1 uses the singular string, and 4 gives
        // "4 " followed by the plural label.
        switch (checkedCount) {
            case 0:
                mode.setSubtitle(null);
                break;

            case 1:
                mode.setSubtitle(R.string.label_one_trip_selected);
                break;

            default:
                mode.setSubtitle(checkedCount + " " + fragment.getString(R.string.label_trips_selected));
        }

        final ListView list = fragment.getListView();
        final int firstVisiblePos = list.getFirstVisiblePosition();
        Log.d("DRIVE_ASSISTANT", "updating lv position: " + (position - firstVisiblePos));
        // getChildAt takes an index among the visible children, so position 12 with first visible
        // position 10 gives child 2; a row that is off screen yields null.
        View view = list.getChildAt(position - firstVisiblePos);
        try {
            // Rebinds the existing row view so that bindView repaints its background for the new
            // check state; the returned view is ignored.
            list.getAdapter().getView(position, view, list);
        }
        catch (Exception e) {
            // Failures are logged and swallowed so that a failed redraw does not interrupt the
            // selection.
            Log.w("DRIVE_ASSISTANT", "Unable to update list row " + position, e);
        }
    }
}
