package pl.com.evviria.carassistant.app.ui.fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Forwards map camera changes to the trip map fragment; the new camera position itself is not
 * passed on.
 */
final class CameraChangeListener implements GoogleMap.OnCameraChangeListener {

    /**
     * Reference to parent trip map fragment.
     *
     * @see TripMapFragment
     */
    private final TripMapFragment fragment;

    /**
     * Constructor. Called only from {@link #create(TripMapFragment)} method.
     *
     * @param fragment  parent fragment.
     */
    private CameraChangeListener(final TripMapFragment fragment){
        this.fragment = fragment;
    }

    /**
     * Creates listener for given fragment.
     *
     * @param fragment  parent fragment.
     * @return          created listener.
     */
    public static GoogleMap.OnCameraChangeListener create(final TripMapFragment fragment){
        return new CameraChangeListener(fragment);
    }

    @Override
    public final void onCameraChange(final CameraPosition position) {
        fragment.onCameraChanged();
    }
}
