/*
 * Adds up the distances LocationUtils.distanceMeters gives between each pair of consecutive
 * non-null locations into a trip total.
 */
package pl.com.evviria.carassistant.engine.model;

import android.location.Location;

import pl.com.evviria.carassistant.util.LocationUtils;

public final class TripMetrics {
    private double totalDistance;

    private Location lastLocation;

    public final void addLocation(final Location location) {
        if (location != null) {
            // The first location only sets the starting point.
            if (lastLocation != null) {
                totalDistance += LocationUtils.distanceMeters(
                        lastLocation.getLatitude(), lastLocation.getLongitude(),
                        location.getLatitude(), location.getLongitude());
            }
            this.lastLocation = location;
        }
    }

    public final double getTotalDistance() {
        return this.totalDistance;
    }

    public final void reset() {
        // Clearing lastLocation as well keeps the next location from adding a jump from the old
        // chain.
        this.totalDistance = 0.0f;
        this.lastLocation = null;
    }
}
