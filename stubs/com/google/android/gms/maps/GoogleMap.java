/* Stand-in for Google Play Services (not served by any registry here): a plain replacement with
 * only the members this app calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** Draws nothing: it keeps what the app hands it, so that it can be read back. */
public final class GoogleMap {
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    public final List<Marker> markers = new ArrayList<Marker>();
    public CameraUpdate camera;
    public OnCameraChangeListener cameraChangeListener;
    public OnInfoWindowClickListener infoWindowClickListener;
    public boolean myLocationEnabled;
    public int mapType;

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * The camera never moves, so the change listener is never called, unlike the library.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    /**
     * Returns nothing; the library's addPolyline returns a Polyline.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }
}
