/*
 * Exercises trip recording end to end from the main activity. A start with bad settings is
 * refused, and the recording service writes a RECORDING row. The HUD follows simulated location
 * fixes and accelerations, tagging marks a sample, and stopping saves the trip's statistics and
 * end address. Recording, tagging and HUD helpers such as startRecording, sendFix and stopService
 * come from AppTest. Tests that stop wait for the "Trip recording stopped." toast, because the
 * save completes asynchronously.
 */
package pl.com.evviria.carassistant.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.com.evviria.carassistant.AppTest;
import pl.com.evviria.carassistant.KnownPlaces;
import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.app.CarAssistantMainActivity;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;

@Config(shadows = KnownPlaces.class)
public class RecordTripTest extends AppTest {

    /**
     * Reads one trip row, in column order: status, duration, distance, max speed, has_tags, end
     * latitude, end address. The tests index into it by that order.
     */
    private List<String> storedTrip(long tripId) {
        try (SQLiteDatabase db = tripsDb()) {
            return row(db, "SELECT status, end_date - start_date, distance, max_speed, has_tags, end_latitude, end_address FROM trips WHERE _id=?",
                    String.valueOf(tripId));
        }
    }

    /**
     * A 3% battery and a part limit (500) larger than the total limit (100) must both be reported
     * in a single dialog, and no service may start.
     */
    @Test
    public void startWithBadSettingsShowsOneDialogAndStartsNothing() {
        app.sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 3));
        prefs.edit().putString("setting_tracking_video_part_limit", "500").putString("setting_tracking_video_limit", "100").commit();
        CarAssistantMainActivity activity = startMain();
        activity.findViewById(R.id.buttonBeginTracking).performClick();
        idle(1000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("The battery is too low."));
        assertTrue(message, message.contains("larger than the total video limit"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startRecordsTheTripAndTheHudFollowsTheFixes() throws Exception {
        TripLoggerService s = startRecording();
        long tripId = s.trip.getTripId();
        assertEquals("RECORDING", storedTrip(tripId).get(0));

        // Two fixes 0.001° of latitude apart, about 111 m, show as 0.11 km. The reported 10 m/s
        // shows as 36 km/h.
        sendFix(52.0, 21.0, 10f);
        sendFix(52.001, 21.0, 10f);
        assertEquals("36 km/h", ((TextView) activity.findViewById(R.id.textViewCurrentSpeed)).getText().toString());
        assertEquals("0.11 km", ((TextView) activity.findViewById(R.id.textViewCurrentDistance)).getText().toString());
        Thread.sleep(1100);
        idle(1000);
        assertTrue(((TextView) activity.findViewById(R.id.textViewCurrentTripTime)).getText().toString().startsWith("00:00:0"));

        // When fixes carry no speed, speed comes from distance over time. At 0.0001° (about 11.1
        // m) per second, that is about 11.1 × 3.6 ≈ 40 km/h.
        for (int i = 0; i <= 10; i++) { // fixes without a speed, 11.1 m a second apart
            Location fix = location(52.01 + i * 0.0001, 21.0);
            fix.setTime(1000000L + i * 1000L);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            idle(20);
        }
        assertEquals("40 km/h", ((TextView) activity.findViewById(R.id.textViewCurrentSpeed)).getText().toString());
    }

    @Test
    public void turningTheDeviceKeepsTheRecordingOnItsFixes() throws Exception {
        TripLoggerService s = startRecording();
        sendFix(52.0, 21.0, 10f);
        // The rotation must not recreate the activity (same instance after the change). Fixes sent
        // after it still reach the HUD: 20 m/s shows as 72 km/h.
        RuntimeEnvironment.setQualifiers("+land");
        main.configurationChange();
        assertSame(activity, main.get());
        sendFix(52.001, 21.0, 20f);
        sendAcceleration(3f, 0f, 0f);
        assertEquals("72 km/h", ((TextView) activity.findViewById(R.id.textViewCurrentSpeed)).getText().toString());
        Thread.sleep(300);
        activity.findViewById(R.id.buttonBeginTracking).performClick();
        stopService();
        waitFor(() -> "Trip recording stopped.".equals(lastToast()));
        // The saved end latitude is the last fix sent after the rotation.
        assertEquals(52.001, Double.parseDouble(storedTrip(s.trip.getTripId()).get(5)), 1e-9);
    }

    @Test
    public void tagMarksTheNextSample() throws Exception {
        // Tapping the controls area reveals the tag button after its animation. A tag applies to
        // the next recorded sample, so accelerations keep coming until the toast confirms it.
        TripLoggerService s = startRecording();
        activity.findViewById(R.id.linearLayoutControlButtonsContainer).performClick();
        idle(800);
        assertTrue(activity.findViewById(R.id.buttonTagThisPlace).isShown());
        activity.findViewById(R.id.buttonTagThisPlace).performClick();
        waitFor(() -> {
            sendAcceleration(5f, 0f, 0f); // the samples go on until one is tagged
            return "Place tagged.".equals(lastToast());
        });
        activity.findViewById(R.id.buttonBeginTracking).performClick();
        stopService();
        waitFor(() -> "Trip recording stopped.".equals(lastToast()));

        // One tagged sample sets has_tags to "1", and the log reader finds exactly that one tagged
        // sample.
        assertEquals("1", storedTrip(s.trip.getTripId()).get(4));
        TripLogReader reader = new TripLogReader(s.trip, app);
        assertEquals(1, reader.readAllTagged().size());
        reader.close();
    }

    @Test
    public void stopSavesTheTripWithItsStatistics() throws Exception {
        TripLoggerService s = startRecording();
        // Three fixes 0.001° apart give two gaps of about 111 m, about 222 m in all. Speeds 10, 11
        // and 12 make a max speed of 12.
        for (int i = 0; i < 3; i++) {
            sendFix(52.0 + i * 0.001, 21.0, 10f + i);
            sendAcceleration(3f, 0f, -0.3f);
            Thread.sleep(300);
        }
        activity.findViewById(R.id.buttonBeginTracking).performClick();
        assertNotNull(shadowOf(app).getNextStoppedService());
        stopService();
        waitFor(() -> "Trip recording stopped.".equals(lastToast()));

        List<String> trip = storedTrip(s.trip.getTripId());
        assertEquals("SAVED", trip.get(0));
        assertTrue(Long.parseLong(trip.get(1)) > 500);
        assertEquals(222, Double.parseDouble(trip.get(2)), 2);
        assertEquals(12, Double.parseDouble(trip.get(3)), 0.01);
        assertEquals(52.002, Double.parseDouble(trip.get(5)), 1e-9);
        assertEquals("Main St 2;Warsaw;Poland", trip.get(6));
        assertTrue(new File(VideoStorage.getInstance().getTripDir(s.trip), "trip_log.db").exists());
        TripLogReader log = new TripLogReader(s.trip, app);
        // The first sample's stored Z acceleration is expected at -0.24, not the raw -0.3 that was
        // sent.
        assertEquals(-0.24f, log.readAt(0).getAcceleration()[2], 1e-5f);
        log.close();
        // After stopping, the main button shows its start label again.
        assertEquals(activity.getString(R.string.btn_tracking_start_text),
                ((TextView) activity.findViewById(R.id.buttonBeginTracking)).getText().toString());
    }

    /**
     * Fixes sent between trips, and those of an earlier trip, must not count. Only 52.03 to
     * 52.031, about 111 m, makes the 0.11 km shown.
     */
    @Test
    public void hudDistanceCountsOnlyTheFixesOfTheCurrentTrip() throws Exception {
        startRecording();
        sendFix(52.0, 21.0, 10f);
        sendFix(52.005, 21.0, 10f);
        activity.findViewById(R.id.buttonBeginTracking).performClick();
        stopService();
        waitFor(() -> "Trip recording stopped.".equals(lastToast()));
        sendFix(52.01, 21.0, 10f); // driven with the tab open, not recording
        sendFix(52.02, 21.0, 10f);

        // Clears the first trip's service start so the next check sees only the new one.
        shadowOf(app).clearStartedServices(); // the binding of the first trip
        startFromTheTab();
        sendFix(52.03, 21.0, 10f);
        sendFix(52.031, 21.0, 10f);
        assertEquals("0.11 km", ((TextView) activity.findViewById(R.id.textViewCurrentDistance)).getText().toString());
    }

    @Test
    public void autostartStartsRecordingOnceOnAFastFix() throws Exception {
        prefs.edit().putBoolean("setting_tracking_autostart_enabled", true)
                .putBoolean("setting_tracking_video_enabled", false).commit();
        CarAssistantMainActivity activity = startMain();
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.surfaceViewCameraPreview);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
        }
        // A 5 m/s fix starts nothing, and a 6 m/s fix starts the service. A later 7 m/s fix starts
        // no second one, so autostart fires once.
        sendFix(52.0, 21.0, 5f);
        idle(1000);
        assertNull(shadowOf(app).getNextStartedService());
        sendFix(52.0, 21.0, 6f);
        idle(1000);
        assertNotNull(shadowOf(app).getNextStartedService());
        sendFix(52.0, 21.0, 7f);
        idle(1000);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
