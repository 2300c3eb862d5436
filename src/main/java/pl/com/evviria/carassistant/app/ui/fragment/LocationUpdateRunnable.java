package pl.com.evviria.carassistant.app.ui.fragment;

import android.location.Location;

/**
 * Runnable that hands a location to the record fragment; the location is fixed when the runnable
 * is created.
 */
final class LocationUpdateRunnable implements Runnable {

    /**
     * Reference to the parent fragment.
     */
    private final TripRecordFragment fragment;

    /**
     * New location to be updated.
     */
    private final Location location;

    /**
     * Constructs {@link #run()} callback for given record fragment.
     *
     * @param fragment  fragment that will receive the location.
     * @param location  new location.
     */
    private LocationUpdateRunnable(final TripRecordFragment fragment, final Location location){
        this.fragment = fragment;
        this.location = location;
    }

    /**
     * Creates runnable for given fragment.
     *
     * @param fragment  parent fragment.
     * @param location  new location.
     * @return          constructed runnable.
     */
    public static Runnable create(final TripRecordFragment fragment, final Location location){
        return new LocationUpdateRunnable(fragment, location);
    }

    @Override
    public final void run() {
        fragment.onLocationUpdate(location);
    }
}
