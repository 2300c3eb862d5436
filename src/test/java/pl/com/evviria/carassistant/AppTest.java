/*
 * Sets up a simulated device before each test, tears the app's static state down after it, and
 * offers helpers that drive the app as a user and a host would. A test usually calls storeTrip or
 * storeVideoTrip to put trips in the database, then startMain or startRecording to show the UI,
 * and advances time with idle or waitFor. runStartedService is the only way a started
 * TripLoggerService actually runs and becomes bindable. The service field it fills is what
 * endProcess later stops. The device values set in prepareDevice hold for every subclass unless a
 * test changes them.
 */
package pl.com.evviria.carassistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

import pl.com.evviria.carassistant.app.CarAssistantMainActivity;
import pl.com.evviria.carassistant.engine.SensorLocationMonitor;
import pl.com.evviria.carassistant.engine.TripEventRegistry;
import pl.com.evviria.carassistant.engine.TripLogWriter;
import pl.com.evviria.carassistant.engine.TripLoggerService;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripStatus;
import pl.com.evviria.carassistant.engine.model.VideoPart;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;

/**
 * Base of the app's tests: the device's part (battery, storage, sensors, cameras, fixes, the
 * service host) given through Robolectric's shadows, and the app's own singletons reset between
 * tests, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected SharedPreferences prefs;
    /**
     * Set by runStartedService and cleared by stopService; when it is still non-null at the end of
     * a test, endProcess has to stop it.
     */
    protected ServiceController<TripLoggerService> service;
    /**
     * Filled by startRecording, or by a test itself; startFromTheTab uses it to find the Start
     * button.
     */
    protected CarAssistantMainActivity activity;
    /**
     * Controller of the last activity built by startMain, kept so a test can drive its lifecycle
     * further.
     */
    protected ActivityController<CarAssistantMainActivity> main;

    @Before
    public void prepareDevice() {
        // With the choreographer paused, frame callbacks run only as the looper clock is advanced,
        // which idle and waitFor do in small steps.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A sticky battery broadcast, so any receiver registered for battery changes is handed a
        // level of 80, discharging, as soon as it registers.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // 4096 MB free on the trips volume; a test that needs less space calls setFreeSpace again.
        setFreeSpace(4096);
        // An accelerometer for the sensor manager to hand out, since sendAcceleration looks it up
        // by type.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // A camcorder profile for camera 0, which is also the back camera registered below.
        ShadowCamcorderProfile.addProfile(0, 5, ShadowCamcorderProfile.createProfile(10, 2, 5, 1, 30, 1000000, 2, 1280, 720, 3, 96000, 1));
        // Camera 0 faces back and camera 1 faces front, so code that picks a camera by facing
        // finds each one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
    }

    @After
    public void endProcess() throws Exception {
        // A service left running is destroyed first, before the static fields it may use are
        // cleared below.
        if (service != null) {
            stopService();
        }
        // Static fields outlive a test in the same sandbox, so each singleton is set back to null
        // and the next test does not see this test's instances.
        setStatic(VideoStorage.class, "instance", null);
        setStatic(SensorLocationMonitor.class, "instance", null);
        // The registry's instance count and its static listener list are reset too, so listeners
        // registered by this test's screens do not receive the next test's changes.
        setStatic(TripEventRegistry.class, "instanceCount", 0);
        ((List<?>) getStatic(TripEventRegistry.class, "listeners")).clear();
        // the animation library keeps its handler, bound to this test's main looper, per thread
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        ((ThreadLocal<?>) getStatic(com.nineoldandroids.animation.ValueAnimator.class, "sAnimationHandler")).remove();
    }

    /**
     * Writes a static field by name even when it is private; a wrong name throws
     * NoSuchFieldException and fails the caller.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Reads a static field by name even when it is private, for values that endProcess must clear
     * in place rather than replace.
     */
    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Free space of the trips' volume, in megabytes. */
    protected static void setFreeSpace(int megabytes) {
        // Blocks per megabyte times megabytes; the volume reports twice that many blocks in total,
        // with equal free and available counts. Asking for the trips directory here also creates
        // the VideoStorage singleton, which endProcess clears afterwards.
        int blocks = megabytes * (1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(VideoStorage.getInstance().getTripsDir(), blocks * 2, blocks, blocks);
    }

    /** Runs the main looper for this time, in steps, as the clock of a device runs. */
    protected static void idle(long millis) {
        // Advances in 10 ms steps, so delayed posts fire in order. A length that is not a multiple
        // of 10 is rounded up: idle(25) runs steps at 0, 10 and 20, 30 ms in all. idle(0) runs no
        // step.
        for (long t = 0; t < millis; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the main looper until the condition holds, while the app's other threads work. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is 15 s of real time, not looper time, because the work being waited on may
        // run on other threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the looper 20 ms for main-thread callbacks, then sleeps 20 ms of
            // real time for the background threads.
            idle(20);
            Thread.sleep(20);
        }
        // One more step after the condition holds lets main-thread work it triggered finish; when
        // the condition holds at the first check, this is the only step.
        idle(20);
    }

    protected CarAssistantMainActivity startMain() {
        // setup takes the activity through create, start, resume and becoming visible; the 100 ms
        // idle then lets its first posted work run.
        main = Robolectric.buildActivity(CarAssistantMainActivity.class).setup();
        idle(100);
        return main.get();
    }

    /** Starts the app, then a recording from the Record tab, without video unless set. */
    protected TripLoggerService startRecording() throws Exception {
        // Video is turned off only when the test has not set the preference itself, so a test can
        // enable video before calling this.
        if (!prefs.contains("setting_tracking_video_enabled")) {
            prefs.edit().putBoolean("setting_tracking_video_enabled", false).commit();
        }
        activity = startMain();
        return startFromTheTab();
    }

    /** Presses Start on the open Record tab; the host runs the service it starts. */
    protected TripLoggerService startFromTheTab() throws Exception {
        // The click makes the app ask for the service, but Robolectric only records that request;
        // runStartedService then builds and runs it.
        activity.findViewById(R.id.buttonBeginTracking).performClick();
        idle(1000);
        TripLoggerService s = runStartedService();
        // Returns only once the app has shown its started toast, or fails after 15 s.
        waitFor(() -> "Trip recording started.".equals(lastToast()));
        return s;
    }

    protected String lastToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The host runs the service that the app started, and binds it for the app. */
    protected TripLoggerService runStartedService() throws Exception {
        // Takes the intent the app passed to startService, so the service is built with the same
        // extras.
        Intent intent = shadowOf(app).getNextStartedService();
        // The service is marked running before it is created, so any check of the running services
        // from here on sees it.
        setServiceRunning(true);
        service = Robolectric.buildService(TripLoggerService.class, intent).create();
        final TripLoggerService s = service.get();
        // Flags 0 and start id 1, as for the first start of a service.
        s.onStartCommand(intent, 0, 1);
        long end = System.currentTimeMillis() + 15000;
        // onBind yields null until the logger thread is ready; polling stops at the first non-null
        // binder or after 15 s, whichever comes first.
        while (s.onBind(intent) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10); // the logger thread starts; the app's main thread waits for its result
        }
        // Registers the binder so that a later bindService from the app connects to this same
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TripLoggerService.class), s.onBind(intent));
        return s;
    }

    /** The host stops the service that the app asked to stop. */
    protected void stopService() throws Exception {
        // The service is removed from the running list before it is destroyed. Nulling the field
        // keeps endProcess from stopping it a second time.
        setServiceRunning(false);
        service.destroy();
        service = null;
    }

    protected void setServiceRunning(boolean running) {
        // Replaces the whole list of running services: one entry for the logger when running, none
        // otherwise.
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, TripLoggerService.class);
            list.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    protected void sendAcceleration(float x, float y, float z) {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The event is stamped with the shadow clock's elapsed time, which idle advances, not with
        // real time.
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, y, z})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build();
        shadowOf(sm).sendSensorEventToListeners(event);
    }

    protected void sendFix(double latitude, double longitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        // A GPS fix with 5 m accuracy, stamped with wall-clock time; the 20 ms idle afterwards
        // lets main-thread listeners run.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle(20);
    }

    /** Stores a trip as the logger does, with a log of fixes every 10 s going north-east from 52.0, 21.0. */
    protected Trip storeTrip(long start, int fixes, String notes, TripStatus status) {
        Trip trip = new Trip(start);
        trip.setDuration(fixes * 10000L);
        trip.setNotes(notes);
        TripLogWriter writer = new TripLogWriter(trip, app);
        // Example with fixes = 3: fixes at start, start + 10 s and start + 20 s; positions
        // 52.000/21.000, 52.001/21.001 and 52.002/21.002; speeds 0, 5 and 10 m/s; duration 30 s.
        for (int i = 0; i < fixes; i++) {
            Tag tag = new Tag();
            tag.setTime(start + i * 10000L);
            // The third component alternates 0.3 and 2 from fix to fix. Only the fix at index 1 is
            // tagged, so any trip of two or more fixes has exactly one tag.
            tag.setAcceleration(new float[]{0.1f, 0.2f, i % 2 == 0 ? 0.3f : 2f});
            tag.setTag(i == 1);
            // Three fixes per video number: indexes 0 to 2 get 0, and 3 to 5 get 1.
            tag.setVideoNumber(i / 3);
            Location location = location(52.0 + i * 0.001, 21.0 + i * 0.001);
            location.setSpeed(5f * i);
            tag.setLocation(location);
            writer.queue(tag);
        }
        writer.close();
        // The summary fields stay unset for a trip without fixes. For 4 fixes the distance is
        // 111.2 × 3 = 333.6 m and the top speed is 15 m/s. The distance is a fixed per-step
        // figure, not one measured from the coordinates.
        if (fixes > 0) {
            trip.setStartLocation(location(52.0, 21.0));
            trip.setTargetLocation(location(52.0 + (fixes - 1) * 0.001, 21.0 + (fixes - 1) * 0.001));
            trip.setHasTags(fixes > 1);
            trip.setDistance(111.2 * (fixes - 1));
            trip.setMaxSpeed(5f * (fixes - 1));
        }
        trip.setStatus(status);
        // A fresh registry is used for each call and closed after saving, so no registry stays
        // open between stores.
        TripEventRegistry registry = new TripEventRegistry(app);
        registry.saveTrip(app, trip);
        registry.close();
        return trip;
    }

    /** Stores a trip of 6 fixes (50 s) with video parts of the given sizes, read back as the list reads it. */
    protected Trip storeVideoTrip(long start, boolean keep, int... partKilobytes) throws Exception {
        // Six fixes span 50 s. Each part is given 25 s of media; part i is timestamped start + 25
        // s × i, with its start time at start + 25 s × (i + 1).
        Trip trip = storeTrip(start, 6, null, TripStatus.NEW);
        VideoPart previous = null;
        for (int i = 0; i < partKilobytes.length; i++) {
            // Each part is created after the previous one; the first is created after null.
            VideoPart part = VideoStorage.getInstance().createNextPart(trip, previous);
            part.setTimestamp(start + i * 25000L);
            part.setStartTime(start + (i + 1) * 25000L);
            File file = VideoStorage.getInstance().getPartFile(trip, part);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The file holds zero bytes of the requested size (2 KB is 2048 bytes), so any
                // size-based logic sees that length.
                out.write(new byte[partKilobytes[i] * 1024]);
            }
            // The media player shadow needs a registered source before it can prepare one; each
            // part reports a 25 000 ms duration.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(25000, 0));
            trip.getVideos().add(part);
            previous = part;
        }
        trip.setHasVideo(true);
        trip.setKeep(keep);
        TripEventRegistry registry = new TripEventRegistry(app);
        registry.saveTrip(app, trip);
        // Returns the trip as read back from the registry, the way the list would load it, rather
        // than the object built here.
        Trip stored = registry.getTrip(trip.getTripId());
        registry.close();
        return stored;
    }

    protected static Location location(double latitude, double longitude) {
        // A bare GPS location with only its coordinates set; speed, accuracy and time keep their
        // defaults.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    protected static SQLiteDatabase tripsDb() {
        // Opened read-only straight from the root folder; callers close it, as the tests do with
        // try-with-resources.
        return SQLiteDatabase.openDatabase(new File(VideoStorage.getInstance().getRootDir(), "trips.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
    }

    /** Reads the first row of a query as strings. */
    protected static List<String> row(SQLiteDatabase db, String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            // An empty result gives an empty list, not null; otherwise every column of the first
            // row is read with getString.
            if (!c.moveToFirst()) {
                return Collections.emptyList();
            }
            List<String> values = new ArrayList<>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                values.add(c.getString(i));
            }
            return values;
        }
    }
}
