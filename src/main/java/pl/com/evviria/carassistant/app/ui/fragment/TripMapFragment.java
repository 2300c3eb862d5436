/*
 * Shows a trip on a hybrid Google map and starts a LoadTripMapTask for the trip from onCreateView;
 * the task is cancelled in onDestroy. The camera target in pendingCamera is applied on the first
 * camera-change callback, and the listener is then removed. Tapping a marker's info window opens
 * the tag viewer when the marker's position maps to a Tag in tagMarkers, and otherwise hands a
 * transit-directions maps URL for that point to the system.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Map;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.app.CarAssistantTagViewActivity;
import pl.com.evviria.carassistant.app.task.TripDistanceTask;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.util.ui.TitleResProvider;

import roboguice.inject.InjectView;

/**
 * This fragment provides the trip map view.
 */
public class TripMapFragment extends AbstractTripDetailFragment implements GoogleMap.OnInfoWindowClickListener, TitleResProvider {

    GoogleMap map;

    /**
     * Applied only once, by onCameraChanged.
     */
    CameraUpdate pendingCamera;

    /**
     * Lookups rely on LatLng equality, so a marker finds its tag only when it sits at exactly the
     * tag's coordinates.
     */
    Map<LatLng, Tag> tagMarkers;

    private TripDistanceTask routeTask;

    @InjectView(R.id.viewSwitcherMap)
    ViewSwitcher viewSwitcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_view_map, container, false);
        map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();

        map.setMyLocationEnabled(true);
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // Moves the camera to the pending position once, then stops listening.
        map.setOnCameraChangeListener(CameraChangeListener.create(this));

        // The task is kept in a field so that onDestroy can cancel it.
        routeTask = new LoadTripMapTask(this, getActivity().getApplicationContext(), getTrip());
        routeTask.execute();

        return view;
    }


    /**
     * Removing the listener after the first animation stops later camera moves, including the
     * user's own, from snapping back to pendingCamera.
     */
    final void onCameraChanged() {
        map.animateCamera(pendingCamera);
        map.setOnCameraChangeListener(null);
    }

    @Override
    public void onDestroy() {
        // cancel(false) does not interrupt a step that is already running; it only marks the task
        // as cancelled.
        routeTask.cancel(false);
        super.onDestroy();
    }

    @Override
    public final int getTitleResId() {
        return R.string.title_section_trip_route;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Intent intent;
        Tag tag = tagMarkers.get(marker.getPosition());

        // The tag viewer receives both the trip and the tag, under the keys "tripData" and
        // "tripLogData".
        if (tag != null) {
            intent = new Intent(getActivity(), CarAssistantTagViewActivity.class);
            Bundle extras = new Bundle();
            extras.putParcelable("tripData", getTrip());
            extras.putParcelable("tripLogData", tag);
            intent.putExtras(extras);
        } else {
            // A marker with no tag gets transit directions to its coordinates from an external
            // maps URL.
            intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?" +
                            "daddr=" +
                            marker.getPosition().latitude + "," +
                            marker.getPosition().longitude +
                            "&mode=transit"));
        }

        startActivity(intent);
    }
}
