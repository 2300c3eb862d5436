package pl.com.evviria.carassistant.app.ui.fragment;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import pl.com.evviria.carassistant.app.task.TripDistanceTask;
import pl.com.evviria.carassistant.app.task.TripMapData;
import pl.com.evviria.carassistant.engine.model.Trip;

/**
 * Loads a trip's map data and draws it on the fragment's map, or closes the screen when there is
 * none.
 */
final class LoadTripMapTask extends TripDistanceTask {

    /**
     * Reference to parent map fragment.
     */
    final TripMapFragment fragment;

    /**
     * Constructs new task for parent fragment that is shown in given context to load the map of chosen trip.
     *
     * @param fragment  parent fragment to which the task should submit the result.
     * @param context   context from upper part of the application layer.
     * @param trip      trip that should be loaded.
     */
    LoadTripMapTask(final TripMapFragment fragment, final Context context, final Trip trip) {
        super(context, trip);
        this.fragment = fragment;
    }

    @Override
    protected final void onSuccess(final TripMapData mapData) {
        // With no data, the activity finishes with result code 500 and the trip id under "tripID".
        if (mapData == null) { /* no map data for this trip. return back. */
            final Intent resultIntent = new Intent();
            resultIntent.putExtra("tripID", getTrip().getTripId());
            fragment.getActivity().setResult(500, resultIntent);
            fragment.getActivity().finish();
        } else {
            // Polylines are added before markers.
            for (final PolylineOptions options : mapData.polylines) {
                fragment.map.addPolyline(options);
            }
            for (final MarkerOptions options : mapData.markers) {
                fragment.map.addMarker(options);
            }
            fragment.map.setOnInfoWindowClickListener(fragment);
            // The camera is stored as pending, not applied here.
            fragment.pendingCamera = mapData.camera;
            fragment.tagMarkers = mapData.markerByPosition;
            // The view is switched only after all shapes and markers are on the map.
            fragment.viewSwitcher.showNext();
        }
    }
}
