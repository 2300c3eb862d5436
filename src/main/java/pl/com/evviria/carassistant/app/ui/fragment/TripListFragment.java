/*
 * Shows the stored trips in a list fed by a cursor loader with id 0 on the activity's loader
 * manager, and switches between a loading view, the list, an empty panel and an error panel as
 * results arrive. The loader is restarted on every resume and whenever the trip engine reports a
 * trip added, updated or removed; those tick callbacks are moved onto the UI thread through a
 * Handler created in onCreate. Tapping a row opens that trip's detail activity unless the logger
 * service is recording, and result codes coming back from that activity either mark the trip
 * corrupted or delete it. The options menu adds search filtering, a jump to the recording page and
 * a trip rebuild shown behind a modal progress dialog.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.app.CarAssistantMainActivity;
import pl.com.evviria.carassistant.app.CarAssistantTripViewActivity;
import pl.com.evviria.carassistant.app.task.DeleteTripTask;
import pl.com.evviria.carassistant.app.task.TripCursorLoader;
import pl.com.evviria.carassistant.app.ui.dialog.CorruptedTripDialog;
import pl.com.evviria.carassistant.engine.TickComponents;
import pl.com.evviria.carassistant.engine.TripEventRegistry;
import pl.com.evviria.carassistant.engine.TickListener;
import pl.com.evviria.carassistant.engine.TripLoggerService;
import pl.com.evviria.carassistant.engine.db.CursorReader;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripStatus;
import pl.com.evviria.carassistant.util.AppUtils;
import pl.com.evviria.carassistant.util.ui.SectionedCursorAdapter;
import pl.com.evviria.carassistant.util.ui.TitleResProvider;

import roboguice.fragment.RoboListFragment;
import roboguice.inject.InjectView;

/**
 * The trip list fragment, presented in the main activity.
 *
 */
public class TripListFragment extends RoboListFragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, MenuItem.OnMenuItemClickListener, TickListener, TitleResProvider {

    /**
     * Created in onCreate on the main thread, so runnables posted from onTick run on the UI thread
     * whatever thread the tick came from.
     */
    Handler uiHandler;

    /**
     * Built once in onCreate with a fade-in displayer of 500 ms.
     */
    DisplayImageOptions imageOptions;

    /**
     * Shown only after a successful load that leaves the adapter empty.
     */
    @InjectView(R.id.panelTripListEmpty)
    ViewGroup mPanelNoVideo;

    @InjectView(R.id.panelTripListLoadError)
    ViewGroup mPanelTripListLoadError;

    /**
     * Starts on the child with id list_loading, and onLoadFinished moves it on to the list.
     */
    @InjectView(R.id.viewSwitcherTripsList)
    ViewSwitcher mViewSwitcher;

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor crs) {

        // A null cursor counts as a load failure: the error panel shows a fixed message, and the
        // switcher and empty panel keep their current state.
        if (crs == null) {
            ((TextView) mPanelTripListLoadError.findViewById(R.id.textViewErrorDescription)).setText(R.string.text_fatal_loader_error);
            mPanelTripListLoadError.setVisibility(View.VISIBLE);
        } else {
            ((SectionedCursorAdapter) getListAdapter()).swapCursor(crs);
            mPanelTripListLoadError.setVisibility(View.GONE);

            // Checking the current child's id makes the switch one-way, so later reloads find the
            // list already shown and do not toggle back to the loading view.
            if (mViewSwitcher.getCurrentView().getId() == R.id.list_loading) {
                mViewSwitcher.showNext();
            }

            // This is checked after the swap, so the empty panel reflects the cursor that was just
            // delivered.
            if (getListAdapter().isEmpty()) {
                mPanelNoVideo.setVisibility(View.VISIBLE);
            } else {
                mPanelNoVideo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiHandler = new Handler();
        imageOptions = new DisplayImageOptions.Builder().displayer(new FadeInBitmapDisplayer(500)).build();
    }

    @Override
    public void onResume() {
        // restartLoader rather than initLoader throws away any earlier result, so each resume
        // queries again and picks up trips that changed while the fragment was in the background.
        getActivity().getSupportLoaderManager().restartLoader(0, null, this);

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_list, container, false);

        // The adapter is set here, before any load can finish; the later casts to CursorAdapter
        // and SectionedCursorAdapter only succeed if TripListAdapter is both.
        setListAdapter(new TripListAdapter(this, getActivity()));

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // The id and args are ignored because this fragment only ever uses loader 0.
        return new TripCursorLoader(getActivity());
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        ((CursorAdapter) getListAdapter()).swapCursor(null);
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added in onViewCreated, so ticks stop posting reloads against a
        // view that is gone.
        TripEventRegistry.removeListener(this);

        Cursor crs = ((CursorAdapter) getListAdapter()).getCursor();
        if (crs != null) {
            crs.close();
        }

        // The loader lives on the activity's loader manager, so it has to be destroyed here
        // explicitly or it outlives this view.
        getActivity().getSupportLoaderManager().destroyLoader(0);
        super.onDestroyView();
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TripEventRegistry.addListener(this);
        // Modal multi-choice selection and its action-mode callback need Honeycomb or later; older
        // devices get a list that only reacts to single taps.
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            getListView().setMultiChoiceModeListener(new TripListActionModeCallback(this));
        }

        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

	/*
	 * Trip engine tick events. The fragment registers itself as a listener
	 * in onViewCreated and reloads the trip list when a relevant component ticks.
	 */

    @Override
    public final void onTick(final int componentId) {
        // Checked only when the tick arrives; the posted runnable calls getActivity again later,
        // and a failure at that point is caught and logged.
        if (this.isAdded() && getActivity() != null) {
            uiHandler.post(() -> {
                // For example, TRIP_ADDED or TRIP_REMOVED always reload, TRIP_UPDATED reloads only
                // while hasRunningLoaders() is false, and any other component id does nothing.
                try {
                    // The update tick only reloads when no loader is already running.
                    if ((componentId == TickComponents.TRIP_ADDED
                            || componentId == TickComponents.TRIP_UPDATED
                            || componentId == TickComponents.TRIP_REMOVED) && (componentId
                            != TickComponents.TRIP_UPDATED
                            || !getActivity().getSupportLoaderManager().hasRunningLoaders())) {
                        ((CursorAdapter) getListAdapter()).notifyDataSetChanged();
                        getActivity().getSupportLoaderManager().restartLoader(0, null, this);
                    }
                } catch (Exception e) {
                    // Errors are only logged, so a tick that lands during teardown cannot crash
                    // the UI thread.
                    Log.e("DRIVE_ASSISTANT", "Unable to restart loader.", e);
                }
            });
        }
    }

	/*
	 * Action Bar-related methods snippet.
	 */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.trips_list_action_menu, menu);

        // Below Honeycomb the search item gets no action view, so onQueryTextChange is never
        // called there.
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            SearchView searchView = new SearchView(getActivity());
            searchView.setOnQueryTextListener(this);
            menu.findItem(R.id.action_search).setActionView(searchView);
        }

        // Both items go through onMenuItemClick, which returns false so the click is not consumed.
        menu.findItem(R.id.action_record).setOnMenuItemClickListener(this);
        menu.findItem(R.id.action_rebuild_trips).setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The cast requires the host activity to be CarAssistantMainActivity; page 0 is its
        // recording page.
        if (item.getItemId() == R.id.action_record) {
            ((CarAssistantMainActivity) getActivity()).selectPage(0);
        } else if (item.getItemId() == R.id.action_rebuild_trips) {
            // The dialog cannot be cancelled, so the user cannot dismiss it with back while
            // DismissDialogTask holds it.
            ProgressDialog pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(R.string.progress_bar_trips_recalculating));
            pd.setCancelable(false);
            pd.show();
            new DismissDialogTask(this, getActivity(), pd).execute();
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        ((SectionedCursorAdapter) getListAdapter()).getFilter().filter(s);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning true consumes the submit; filtering already happened in onQueryTextChange.
        return true;
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // Opening a trip is blocked while TripLoggerService is running, and a toast says why.
        if (!AppUtils.isServiceRunning(getActivity(), TripLoggerService.class)) {
            Object selectedItem = getListAdapter().getItem(position);

            // Any item that is not a Cursor is only logged and does nothing.
            if (selectedItem instanceof Cursor) {
                Trip trip = CursorReader.toTrip((Cursor) selectedItem);

                // A corrupted trip shows the dialog with its id instead of opening the detail
                // view.
                if (trip.getStatus().equals(TripStatus.CORRUPTED)) {
                    CorruptedTripDialog.showCorruptedDialog(getActivity(), String.valueOf(trip.getTripId()));
                } else {
                    Intent i = new Intent(getActivity(), CarAssistantTripViewActivity.class);
                    Bundle extras = new Bundle();
                    extras.putParcelable("tripData", trip);
                    i.putExtras(extras);
                    // Request code 0 is the one that onActivityResult checks for.
                    startActivityForResult(i, 0);
                }
            } else {
                Log.w("DRIVE_ASSISTANT", "Strange selection item received: " + selectedItem);
            }
        } else {
            AppUtils.showToast(getActivity(), R.string.toast_viewing_unavailable_when_recording);
        }
    }

    @Override
    public final int getTitleResId() {
        return R.string.title_section_trip_list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 500 marks the trip corrupt and shows the dialog, and code 600 deletes it. A missing
        // "tripID" extra reads as 0, and code 500 with null data does nothing.
        if (requestCode == 0 && resultCode == 500) {
            if (data != null) {
                new TripCorruptTask(this, getActivity(), data.getLongExtra("tripID", 0L)).execute();
                CorruptedTripDialog.showCorruptedDialog(getActivity(), String.valueOf(data.getLongExtra("tripID", 0L)));
            }
        } else if (requestCode == 0 && resultCode == 600 && data != null) {
            new DeleteTripTask(getActivity(), data.getLongExtra("tripID", 0L)).execute();
        }
    }

}
