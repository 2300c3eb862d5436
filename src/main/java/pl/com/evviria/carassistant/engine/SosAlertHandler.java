/*
 * Sends an SOS text message when an incoming sample shows a strong acceleration spike. The
 * recipient comes from default shared preferences, and the message includes the geocoded address
 * and coordinates when the sample carries a location. It is registered as a SampleListener, and
 * each call stands alone with no state kept between samples.
 */
package pl.com.evviria.carassistant.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.Log;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.util.AppUtils;
import pl.com.evviria.carassistant.util.Formatter;

public class SosAlertHandler implements SampleListener {

    @Override
    public final void onSample(Context context, Tag sample) {
        float[] data = sample.getAcceleration();

        // A reading above 100 either way on any axis triggers. Every qualifying sample sends its
        // own message.
        if (Math.abs(data[0]) > 100 || Math.abs(data[1]) > 100 || Math.abs(data[2]) > 100) {
            Log.i(SosAlertHandler.class.getSimpleName(), "Accident detected. Sending SOS message.");
            // If no number is saved under setting_sos_number, nothing is sent and the spike is
            // only logged.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            String recipient = prefs.getString("setting_sos_number", null);
            if (recipient != null) {
                String smsBody;
                Location location = sample.getLocation();
                // With a location, the extended template is filled with the formatted address,
                // latitude and longitude; without one, the simple template is used.
                if (location != null) {
                    Geocoder geocoder = new Geocoder(context);
                    Address address = AppUtils.geocode(geocoder, location);
                    String formatedAddress = Formatter.formatAddress(address);
                    smsBody = context.getString(R.string.text_sos_message_extended, formatedAddress, location.getLatitude(),
                            location.getLongitude());
                } else {
                    smsBody = context.getString(R.string.text_sos_message_simple);
                }

                // Passing null sent and delivery intents means this code gets no report of whether
                // the message went out.
                SmsManager.getDefault().sendTextMessage(recipient, null, smsBody, null, null);

                Log.i("DRIVE_ASSISTANT", "Successfully sent SMS to recipient " + recipient);
            }
        }
    }
}
