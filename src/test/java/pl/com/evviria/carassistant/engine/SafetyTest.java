/*
 * Robolectric tests of the trip recorder's safety reactions, driven by AppTest's helpers. The SOS
 * test feeds strong accelerations to a running TripLoggerService and reads the SMS captured by
 * ShadowSmsManager. The others check that a low-battery broadcast stops only a running recording,
 * and that the crash callback registered with Mint stops it with a toast.
 */
package pl.com.evviria.carassistant.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;

import com.splunk.mint.Mint;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;

import pl.com.evviria.carassistant.AppTest;
import pl.com.evviria.carassistant.KnownPlaces;

@Config(shadows = KnownPlaces.class)
public class SafetyTest extends AppTest {

    @Test
    public void accidentSendsAnSosMessageOnlyToASetNumber() throws Exception {
        // SOS is on but no number is stored yet, so the first impact must send nothing.
        prefs.edit().putBoolean("setting_sos_enabled", true).commit();
        TripLoggerService s = startRecording();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

        sendAcceleration(200f, 0f, 0f);
        // An SMS that never comes cannot be polled for, so the test waits a fixed time and drains
        // the looper before asserting null.
        Thread.sleep(300);
        idle(100);
        assertNull(sms.getLastSentTextMessageParams());

        prefs.edit().putString("setting_sos_number", "+48112").commit();
        sendAcceleration(200f, 0f, 0f);
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("+48112", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("SOS! A possible car accident. Please call me.", sms.getLastSentTextMessageParams().getText());

        // Clearing the captured SMS makes the next waitFor see only a message sent by the
        // following impact; an impact of the opposite sign must trigger as well.
        sms.clearLastSentTextMessageParams();
        sendAcceleration(-200f, 0f, 0f); // a hit from the front reads negative
        waitFor(() -> sms.getLastSentTextMessageParams() != null);

        sms.clearLastSentTextMessageParams();
        sendFix(52.003, 21.0, 10f);
        // Once a fix has been sent, the message names the place and prints both coordinates with
        // six decimals, here 52.003000 and 21.000000.
        sendAcceleration(0f, 0f, 300f);
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        String text = sms.getLastSentTextMessageParams().getText();
        assertTrue(text, text.startsWith("SOS! A possible car accident at Main St 3, Warsaw, Poland (52.003000, 21.000000)"));

        sms.clearLastSentTextMessageParams();
        sendFix(10.0, 21.0, 10f); // the geocoder has nothing here
        sendAcceleration(0f, 0f, 300f);
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        text = sms.getLastSentTextMessageParams().getText();
        assertTrue(text, text.startsWith("SOS! A possible car accident at Unknown (10.000000, 21.000000)"));
    }

    @Test
    public void lowBatteryStopsOnlyARunningRecording() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle(100);
        // Without a recording nothing is running, so the broadcast must stop no service.
        assertNull(shadowOf(app).getNextStoppedService());

        startRecording();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle(100);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(TripLoggerService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void crashCallbackStopsRecordingWithAToast() throws Exception {
        startRecording();
        // Starting a recording must have registered the callback that the Mint stub stores; the
        // test then calls lastBreath itself.
        assertNotNull(Mint.callback);
        Mint.callback.lastBreath(new Exception("crash"));
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals("The app has crashed; trip recording was stopped.", lastToast());
    }
}
