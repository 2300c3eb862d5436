/*
 * Stands in for the platform geocoder in tests that name it in their config, so address lookups
 * give fixed answers without any network service.
 */
package pl.com.evviria.carassistant;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder: it knows one street, at latitudes from 52 to 53; elsewhere it answers null, as Geocoder may. */
@Implements(Geocoder.class)
public class KnownPlaces {
    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> result = new ArrayList<>();
        if (latitude >= 52 && latitude < 53) {
            Address address = new Address(Locale.US);
            // The house number is the latitude offset in thousandths, rounded: 52.001 gives Main
            // St 1. maxResults is ignored.
            address.setAddressLine(0, "Main St " + Math.round((latitude - 52) * 1000));
            address.setLocality("Warsaw");
            address.setCountryName("Poland");
            result.add(address);
        }
        return result.isEmpty() ? null : result;
    }
}
