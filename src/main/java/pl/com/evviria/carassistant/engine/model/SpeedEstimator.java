/*
 * Estimates speed from GPS fixes in windows. Distances between consecutive fixes add up until five
 * segments exist, and getSpeed then turns them into distance per second and starts a new window.
 */
package pl.com.evviria.carassistant.engine.model;

import android.location.Location;

import pl.com.evviria.carassistant.util.LocationUtils;

public final class SpeedEstimator {
    private long startTime;

    private int pointCount;

    private double distance;

    private Location lastLocation;

    private float speed;

    public SpeedEstimator() {
    }

    public final void addLocation(final Location location) {
        if (location != null) {
            // Zero means no window has started yet.
            if (this.startTime == 0) {
                this.startTime = location.getTime();
            }
            if (lastLocation != null) {
                this.distance += LocationUtils.distanceMeters(
                        lastLocation.getLatitude(), lastLocation.getLongitude(),
                        location.getLatitude(), location.getLongitude());

                // This counts segments, not fixes, so the first window needs six fixes and later
                // windows need five.
                this.pointCount++;
            }
            this.lastLocation = location;
        }
    }

    public final float getSpeed() {
        if (this.pointCount >= 5) {
            final long endTime = this.lastLocation.getTime();
            // For example, a distance of 50 over 5000 ms gives 10 per second. Until the first
            // window completes, 0 is returned.
            this.speed = (float) (this.distance / ((endTime - this.startTime) / 1000.0));

            // Opens a new window at lastLocation, which is kept, so the next segment starts from it.
            this.distance = 0.0;
            this.startTime = endTime;
            this.pointCount = 0;
        }
        return this.speed;
    }
}
