/*
 * Wraps Location.distanceBetween, which writes the distance in meters into the first slot of the
 * one-element array that is then returned as a float.
 */
package pl.com.evviria.carassistant.util;

import android.location.Location;

public abstract class LocationUtils {

    public static float distanceMeters(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        float[] result = new float[1];
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, result);
        return result[0];
    }
}
