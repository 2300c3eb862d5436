/*
 * Callback that receives each new Location from a location source.
 */
package pl.com.evviria.carassistant.engine;

import android.location.Location;

public interface LocationUpdateListener {

    void onLocationChanged(Location location);
}
