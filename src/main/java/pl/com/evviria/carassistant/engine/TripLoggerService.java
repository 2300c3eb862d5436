/*
 * Foreground service that records a trip. On start it subscribes to accelerometer and location
 * updates and launches a dedicated thread. That thread saves a new Trip, builds a
 * TripLoggerHandler on its own Looper and, if enabled, records camera video in size-limited parts.
 * Sensor, MediaRecorder, surface and destroy callbacks coordinate with that thread mainly by
 * posting numbered messages to serviceHandler, some at the front of the queue. Camera, recorder
 * and surfaces are shared fields that are released through releaseResources or forceReleaseAll.
 * When the loop ends, the outcome is reported to the ResultReceiver, and the trip is marked
 * corrupted if stopRequested is set.
 */
package pl.com.evviria.carassistant.engine;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.inject.Inject;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.app.CarAssistantMainActivity;
import pl.com.evviria.carassistant.app.task.TripLogsGcTask;
import pl.com.evviria.carassistant.app.ui.fragment.TripRecordFragment;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripDataBuffer;
import pl.com.evviria.carassistant.engine.model.TripMetrics;
import pl.com.evviria.carassistant.engine.model.TripStatistics;
import pl.com.evviria.carassistant.engine.model.TripStatus;
import pl.com.evviria.carassistant.engine.model.VideoPart;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;
import pl.com.evviria.carassistant.util.AppUtils;
import pl.com.evviria.carassistant.util.CameraUtils;
import pl.com.evviria.carassistant.util.Logger;

import roboguice.service.RoboService;

public class TripLoggerService extends RoboService implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
        SurfaceHolder.Callback, SensorListener, TripSessionProvider, LocationUpdateListener {

    /**
     * Milliseconds after the last write during which a sample is dropped unless the filter rates
     * it valuable.
     */
    long minWriteInterval = 250;
    /**
     * Part currently being written; it is added to the trip's video list when the next part starts
     * or recording stops.
     */
    VideoPart currentSegment;
    Trip trip;
    /**
     * Surface the recorder previews onto: the UI preview or the background overlay, switched by
     * the surface callbacks.
     */
    SurfaceView activeSurface;
    /**
     * 1x1 overlay view that gives the recorder a surface while the UI preview is gone.
     */
    SurfaceView backgroundSurface;
    MediaRecorder mediaRecorder;
    Messenger messenger;
    ResultReceiver resultReceiver;
    Handler serviceHandler;
    Camera camera;
    List<SampleListener> eventHandlers = new ArrayList<SampleListener>();
    /**
     * Compared against the current time to throttle samples in onSensorData.
     */
    private long lastWriteTime;
    /**
     * Latest fix; it is stamped onto every sample and used to geotag new video parts.
     */
    private Location lastLocation;
    @Inject
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private SensorLocationMonitor sensorSource;
    int cameraId;
    private int videoQuality;
    /**
     * Size limit for each video part in bytes, computed in onCreate from a megabyte preference.
     */
    private int videoPartSizeLimit;
    boolean videoEnabled;
    private boolean soundEnabled;
    private SurfaceView previewSurface;
    Tag sensorReadingBuffer;
    private CallStateListener phoneListener;
    @Inject
    private WindowManager windowManager;
    boolean stopping;
    private TagValuationFilter sensorFilter;
    TripLogsGcTask gcTask;
    private int previewWidth;
    private int previewHeight;
    /**
     * Rotation captured once in onCreate; it selects the row of the axis mapping in onSensorData.
     */
    int displayRotation;
    /**
     * Set by requestStop or by a fatal error in runTrip; when true, runTrip releases resources and
     * marks the trip corrupted.
     */
    boolean stopRequested;
    TripEventRegistry tripSessionManager;

    /**
     * Adds the current part to the trip. Resources are released and sound unmuted in finally, so
     * both happen even if adding the part throws.
     */
    static void stopVideoRecording(TripLoggerService service) {
        Log.d("DRIVE_ASSISTANT_SERVICE", "Stopping video recording.");
        AppUtils.setMuted(service, true);
        try {
            service.currentSegment.setStartTime(System.currentTimeMillis());
            service.trip.getVideos().add(service.currentSegment);
        } finally {
            service.releaseResources();
            AppUtils.setMuted(service, false);
            Log.d("DRIVE_ASSISTANT_SERVICE", "Video recording stopped.");
        }
    }

    /**
     * Only raises the flag, which runTrip checks when its loop ends; it always returns true.
     */
    static boolean requestStop(TripLoggerService service) {
        service.stopRequested = true;
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sensorFilter = new TagValuationFilter();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        videoEnabled = preferences.getBoolean("setting_tracking_video_enabled", true);
        soundEnabled = preferences.getBoolean("setting_tracking_sound_enabled", true);

        // The value is passed to CamcorderProfile.get as a quality constant. A non-numeric
        // preference throws NumberFormatException here.
        videoQuality = Integer.parseInt(preferences.getString("setting_tracking_video_quality", "5"));

        // Two 10-bit shifts multiply by 1024*1024, so the default "20" gives 20,971,520 bytes.
        // Values of 2048 or more exceed the int range.
        videoPartSizeLimit = Integer.parseInt(preferences.getString("setting_tracking_video_part_limit", "20")) << 10 << 10;
        cameraId = Integer.valueOf(preferences.getString("setting_camera_id", "0"));

        Display display = windowManager.getDefaultDisplay();

        displayRotation = display.getRotation();

        // Starting the throttle clock at creation means early samples are measured against service
        // start.
        lastWriteTime = System.currentTimeMillis();
        // A partial wake lock keeps the CPU running with the screen off until onDestroy releases
        // it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CARASSIST_WAKELOCK");
        wakeLock.acquire();

        if (videoEnabled) {

            // Taken from a static field of the fragment; it may be null, in which case the preview
            // size stays zero.
            previewSurface = TripRecordFragment.previewSurface;

            if (previewSurface != null) {
                previewWidth = previewSurface.getWidth();
                previewHeight = previewSurface.getHeight();
                previewSurface.getHolder().addCallback(this);
            }

            // The overlay is added at the top-left with a system overlay type. This service is the
            // callback for both holders, which is why each surface callback compares holders.
            backgroundSurface = new SurfaceView(this);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(1, 1, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);

            lp.gravity = Gravity.TOP | Gravity.LEFT;

            windowManager.addView(backgroundSurface, lp);
            backgroundSurface.getHolder().addCallback(this);

            // Recording starts on the UI preview; this stays null if the fragment has no surface.
            activeSurface = previewSurface;
        }

        if (preferences.getBoolean("setting_sos_enabled", false)) {
            eventHandlers.add(new SosAlertHandler());
        }

        // The call-state listener's paused flag decides whether surface callbacks post camera
        // messages.
        TelephonyManager tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneListener = new CallStateListener(this);
        tmgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Diagnostic extra data, removed again in onDestroy.
        Mint.addExtraData("captureVideo", String.valueOf(videoEnabled));
        Mint.addExtraData("videoPartSizeLimit", String.valueOf(videoPartSizeLimit));
        Mint.addExtraData("camcorderQualityProfile", String.valueOf(videoQuality));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent means the system restarted the service. That path returns START_STICKY and
        // starts nothing; a normal start returns START_NOT_STICKY.
        int startMode = START_NOT_STICKY;

        if (intent == null) {
            startMode = START_STICKY;
        } else {
            // The intent must carry a "receiver", because runTrip sends its start and end results
            // to it.
            resultReceiver = intent.getParcelableExtra("receiver");

            sensorSource = SensorLocationMonitor.getInstance();
            gcTask = new TripLogsGcTask(this);

            Intent notificationIntent = new Intent(this, CarAssistantMainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                    .setContentTitle(getString(R.string.notification_tracking_enabled_title))
                    .setContentText(getString(R.string.notification_tracking_enabled_text))
                    .setSmallIcon(R.drawable.ic_recording_service).setContentIntent(contentIntent).build();

            notification.flags = 541065216;
            startForeground(1337, notification);

            // Listeners are registered before the logger thread exists; onSensorData drops samples
            // until serviceHandler is set.
            sensorSource.addAccelListener(this);
            sensorSource.addLocationListener(this);
            // The logger thread owns the Looper and handler that all later messages go to.
            Thread thread = new Thread(ServiceRunnable.create(this), "BBLoggerService Thread");
            thread.start();
            gcTask.execute();
        }
        return startMode;
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first stops new samples before the handler is told to finish.
        if (sensorSource != null) {
            sensorSource.removeAccelListener(this);
            sensorSource.removeLocationListener(this);
        }

        if (serviceHandler != null) {
            // Posted at the front of the queue, so it is handled before any samples still pending.
            serviceHandler.sendMessageAtFrontOfQueue(serviceHandler.obtainMessage(6));
        }

        if (wakeLock != null) {
            wakeLock.release();
        }

        if (phoneListener != null) {
            TelephonyManager tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tmgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }

        Mint.removeExtraData("captureVideo");
        Mint.removeExtraData("videoPartSizeLimit");
        Mint.removeExtraData("camcorderQualityProfile");
        Mint.removeExtraData("tripID");
        super.onDestroy();
        System.gc();
    }

    /**
     * Builds a Tag from the reading, remaps axes to the screen rotation and forwards it to the
     * logger thread, subject to throttling.
     */
    @Override
    public final void onSensorData(float[] values, int accuracy, long ts) {
        // Read once so the sample gets a single, consistent location.
        Location loc = lastLocation;

        final Tag sample = new Tag();

        int xPosition = 0, yPosition = 1, xAccel, yAccel;

        // redefine axis values.
        final int[][] accMapping = { { 1, -1, 0, 1 }, { -1, -1, 1, 0 }, { -1, 1, 0, 1 }, { 1, 1, 1, 0 } };
        xAccel = accMapping[displayRotation][xPosition];
        yAccel = accMapping[displayRotation][yPosition];
        int xSensor = accMapping[displayRotation][2];
        int ySensor = accMapping[displayRotation][3];

        float[] accelerometerValues = new float[3];
        accelerometerValues[0] = xAccel * values[xSensor];
        accelerometerValues[1] = yAccel * values[ySensor];
        accelerometerValues[2] = values[2];

        sample.setTime(ts);
        sample.setAcceleration(accelerometerValues);
        sample.setAccAccuracy(accuracy);
        sample.setLocation(loc);

        // if recording video - set current video segment number to log
        if (videoEnabled) {
            // Index 0 is used before the first part exists.
            sample.setVideoNumber(currentSegment != null ? currentSegment.getIndex() : 0);
        }

        long loggerTime = System.currentTimeMillis();
        long interval = loggerTime - lastWriteTime;
        // Drops the sample if the handler isn't ready, or if it is not valuable and too recent.
        // For example, with lastWriteTime at 1000 and now at 1200, the interval is 200, which is
        // at most 250, so the sample is dropped unless valuable; at 1300 it is sent.
        if (serviceHandler == null || (!sensorFilter.isValuable(sample) && interval <= minWriteInterval)) {
            return;
        }

        // hand the sample over to the service handler
        Message msg = serviceHandler.obtainMessage(4, sample);
        if (msg != null) {
            serviceHandler.sendMessage(msg);
            // The throttle restarts from the sample's own timestamp, not from the clock read
            // above.
            lastWriteTime = sample.getTime();
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        lastLocation = location;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The messenger is created on the logger thread, so binding before that point yields a
        // null binder.
        return messenger != null ? messenger.getBinder() : null;
    }

    @SuppressLint("NewApi")
    final void startVideoRecording() {
        VideoStorage fileManager = VideoStorage.getInstance();
        AppUtils.setMuted(this, true);
        try {
            Log.d("DRIVE_ASSISTANT_SERVICE", "video recording starts (or continues to new file partition).");
            int cameraDisplayRotation = CameraUtils.getDisplayRotation(displayRotation, cameraId);

            if (camera == null) {
                camera = Camera.open(cameraId);
                CameraUtils.prepareCamera(camera, cameraDisplayRotation, previewWidth, previewHeight);
            }

            if (mediaRecorder == null) {
                mediaRecorder = new MediaRecorder();
            } else {
                mediaRecorder.reset();
            }

            // The camera must be unlocked before MediaRecorder.setCamera so the recorder can take
            // control of it.
            camera.unlock();

            // The next part is derived from the trip and the previous part. The previous part is
            // added to the trip before currentSegment is replaced.
            VideoPart newPart = fileManager.createNextPart(trip, currentSegment);

            File tripPartFile = fileManager.getPartFile(trip, newPart);

            if (currentSegment != null) {
                trip.getVideos().add(currentSegment);
            }

            // mark next as current
            currentSegment = newPart;

            mediaRecorder.setCamera(camera);

            mediaRecorder.setOrientationHint(cameraDisplayRotation);
            // Requires activeSurface to be set; a null surface fails here and is rethrown as a
            // RuntimeException.
            mediaRecorder.setPreviewDisplay(activeSurface.getHolder().getSurface());

            // configure recorder from the selected camcorder profile, with or without audio
            CamcorderProfile profile = CamcorderProfile.get(videoQuality);
            // MediaRecorder requires sources before the output format, the format before sizes,
            // rates and encoders, and everything before prepare; reordering throws
            // IllegalStateException.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            if (soundEnabled) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
                mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
                mediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
                mediaRecorder.setAudioChannels(profile.audioChannels);
                mediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
                mediaRecorder.setVideoEncoder(profile.videoCodec);
                mediaRecorder.setAudioEncoder(profile.audioCodec);
            } else {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
                mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
                mediaRecorder.setVideoEncoder(profile.videoCodec);
            }

            // The geotag is added only on Ice Cream Sandwich or later, and only once a fix is
            // known.
            if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && lastLocation != null) {
                mediaRecorder.setLocation((float) lastLocation.getLatitude(), (float) lastLocation.getLongitude());
            }

            // Reaching this size fires onInfo with MAX_FILESIZE_REACHED, which triggers the
            // roll-over.
            mediaRecorder.setMaxFileSize(videoPartSizeLimit);
            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.setOnErrorListener(this);
            mediaRecorder.setOutputFile(tripPartFile.getAbsolutePath());

            mediaRecorder.prepare();

            mediaRecorder.start();

            // Stamped after start so the part records when capture actually began; runTrip uses it
            // as the trip start.
            currentSegment.setTimestamp(System.currentTimeMillis());

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            AppUtils.setMuted(this, false);
        }
    }

    /**
     * Releases the recorder before the camera it uses, then removes the overlay. Exceptions are
     * logged, and forceReleaseAll runs in every case.
     */
    final void releaseResources() {
        Log.d("DRIVE_ASSISTANT_SERVICE", "Releasing service resources.");
        try {
            releaseMediaRecorder();
            releaseCamera();
            // If this throws, the overlay removal below is skipped, but the outer catch logs it
            // and finally still runs.
            previewSurface.getHolder().removeCallback(this);

            try {
                Log.d("DRIVE_ASSISTANT_SERVICE", "Removing background preview surface.");
                if (backgroundSurface != null) {
                    backgroundSurface.getHolder().removeCallback(this);
                    windowManager.removeView(backgroundSurface);
                    backgroundSurface = null;
                }
            } catch (Exception e) {
                Log.e("DRIVE_ASSISTANT_SERVICE", "Unable to destroy background surface.", e);
            }
        } catch (Exception e) {
            Log.e("DRIVE_ASSISTANT_SERVICE", "Problem while calling release.", e);
        } finally {
            // After a normal release both fields are already null, so this only repeats the
            // nulling.
            forceReleaseAll();
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

        // Only the size-limit event is handled. The listener is cleared so it acts once per
        // recorder, and the message is put at the front so the roll-over precedes queued samples.
        switch (what) {
        case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
            mediaRecorder.setOnInfoListener(null);
            currentSegment.setStartTime(System.currentTimeMillis());
            serviceHandler.sendMessageAtFrontOfQueue(serviceHandler.obtainMessage(0));
            break;
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Logger.logError("DRIVE_ASSISTANT_SERVICE", "Media recorder error: " + what + "," + extra, new Exception());
        // Only MEDIA_ERROR_SERVER_DIED posts a message; other errors are only logged.
        switch (what) {
        case MediaRecorder.MEDIA_ERROR_SERVER_DIED:
            mr.setOnErrorListener(null);
            serviceHandler.sendMessageAtFrontOfQueue(serviceHandler.obtainMessage(3));
            break;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("DRIVE_ASSISTANT_SERVICE", "surfaceChanged start.");
        // Acts only for the UI preview holder, with video on, a camera open and no call pause.
        if (videoEnabled && holder.equals(previewSurface.getHolder()) && camera != null && !phoneListener.isPaused()) {

            // only when the surface keeps the preview dimensions (possibly rotated)
            if ((previewHeight == width && previewWidth == height) || (previewWidth == width && previewHeight == height)) {

                // Blocks the calling thread in 10 ms steps until no message 2 is pending, so
                // message 1 follows its handling.
                while (serviceHandler != null && serviceHandler.hasMessages(2)) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ignored) {
                    }
                }

                serviceHandler.sendMessage(serviceHandler.obtainMessage(1));
            }
        }

        Log.d("DRIVE_ASSISTANT_SERVICE", "surfaceChanged success.");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("DRIVE_ASSISTANT_SERVICE", "surfaceCreated start.");
        // Re-read from the fragment, since a recreated fragment may hold a new view.
        previewSurface = TripRecordFragment.previewSurface;
        if (holder.equals(previewSurface.getHolder())) {
            if (videoEnabled) {
                activeSurface = previewSurface;
                if (serviceHandler != null) {

                    if (!phoneListener.isPaused()) {
                        // Posted at the front, then the caller blocks until it is handled. While a
                        // call pauses recording nothing is posted, so the wait ends at once.
                        serviceHandler.sendMessageAtFrontOfQueue(serviceHandler.obtainMessage(2));
                    }

                    while (serviceHandler.hasMessages(2)) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        }
        Log.d("DRIVE_ASSISTANT_SERVICE", "surfaceCreated success.");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("DRIVE_ASSISTANT_SERVICE", "surfaceDestroyed.");
        if (videoEnabled && holder.equals(previewSurface.getHolder())) {
            // A requested stop does not switch surfaces. Otherwise recording moves to the overlay,
            // with a toast, and message 3 is posted unless a call has paused recording.
            if (!stopRequested) {
                AppUtils.showToast(this, R.string.toast_tracking_moved_to_background);
                activeSurface = backgroundSurface;

                if (serviceHandler != null && !phoneListener.isPaused()) {
                    serviceHandler.sendMessageAtFrontOfQueue(serviceHandler.obtainMessage(3));
                }
            }
        }
    }

    final void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            Log.d("DRIVE_ASSISTANT_SERVICE", "Releasing media recorder.");
            try {
                // stop throws if the recorder never started; this is logged and the release
                // continues.
                mediaRecorder.stop();
            } catch (Exception e) {
                Log.w("DRIVE_ASSISTANT_SERVICE", "Unable to stop MediaRecorder not started?)");
            }
            try {
                mediaRecorder.setPreviewDisplay(null);
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception e) {
                Log.w("DRIVE_ASSISTANT_SERVICE", "A problem occurred during release of MediaRecorder", e);
            }

            // The field is nulled even if release failed, so the next start creates a new
            // recorder.
            mediaRecorder = null;

            Log.d("DRIVE_ASSISTANT_SERVICE", "Media recorder released.");
        }
    }

    final void releaseCamera() {
        if (camera != null) {
            Log.d("DRIVE_ASSISTANT_SERVICE", "Releasing service camera.");
            // Preview is stopped and the display detached before release; the field is then nulled
            // so startVideoRecording will reopen the camera.
            camera.stopPreview();

            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                Log.w("DRIVE_ASSISTANT_SERVICE", "Error when setting camera preview to null", e);
            }

            camera.release();
            camera = null;
            Log.d("DRIVE_ASSISTANT_SERVICE", "Service camera released.");
        }
    }

    /**
     * Fallback release. Each step has its own try so one failure cannot skip the rest, and both
     * fields are nulled at the end whatever happened.
     */
    void forceReleaseAll() {
        Log.d("DRIVE_ASSISTANT_SERVICE", "Forcing to release all camera and recorder resources.");
        MediaRecorder mediaRecorderLocal = mediaRecorder;
        Camera cameraLocal = camera;

        if (mediaRecorderLocal != null) {
            try {
                mediaRecorderLocal.stop();
            } catch (Exception ignored) {
            }
            try {
                mediaRecorderLocal.release();
            } catch (Exception ignored) {
            }
        }

        if (cameraLocal != null) {
            try {
                cameraLocal.stopPreview();
            } catch (Exception ignored) {
            }
            try {
                cameraLocal.release();
            } catch (Exception ignored) {
            }
        }

        mediaRecorder = null;
        camera = null;
        Log.d("DRIVE_ASSISTANT_SERVICE", "Recording resources release successful.");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Created lazily on first use. runTrip nulls it after closing, so a later call builds a new
     * registry.
     */
    @Override
    public final TripEventRegistry getTripSessionManager() {
        if (this.tripSessionManager == null) {
            this.tripSessionManager = new TripEventRegistry(this);
        }
        return this.tripSessionManager;
    }

    public final Handler getServiceHandler() {
        return serviceHandler;
    }

    // Body of the logger thread: sets up the trip, runs the handler loop and cleans up afterwards.
    static void runTrip(TripLoggerService service) {
        try {
            service.tripSessionManager = service.getTripSessionManager();
            TripEventRegistry registry = service.tripSessionManager;
            // The trip is saved with RECORDING status before any other setup, so a record exists
            // even if later steps fail.
            Trip newTrip = new Trip(System.currentTimeMillis());
            newTrip.setStatus(TripStatus.RECORDING);
            registry.saveTrip(service, newTrip);
            service.trip = newTrip;
            Mint.addExtraData("tripID", String.valueOf(service.trip.getTripId()));
            service.trip.setHasVideo(service.videoEnabled);
            TripLogWriter writer = new TripLogWriter(service.trip, service);
            TripStatistics statistics = new TripStatistics();
            TripDataBuffer speedFilter = new TripDataBuffer();
            TripMetrics locationFilter = new TripMetrics();
            try {
                // Looper.prepare must come before creating the handler, which binds to this
                // thread's Looper.
                Looper.prepare();
                service.serviceHandler = new TripLoggerHandler(service, writer, statistics, locationFilter, speedFilter);
                service.messenger = new Messenger(service.serviceHandler);
                if (service.videoEnabled) {
                    // With video on, the trip start is replaced by the first part's timestamp.
                    service.startVideoRecording();
                    service.trip.setStart(new Date(service.currentSegment.getTimestamp()));
                }
                Bundle bundle = new Bundle();
                bundle.putLong("trip_start_time", service.trip.getStart().getTime());
                // Result code 0 carries the start time to the caller before the loop blocks.
                service.resultReceiver.send(0, bundle);
                Log.i("DRIVE_ASSISTANT_SERVICE", "TripLoggerService started for trip " + service.trip.getTripId());
                // Blocks until this thread's Looper quits; the writer is closed afterwards
                // whatever the outcome.
                Looper.loop();
            } finally {
                writer.close();
                Mint.logEvent("Trip recorded!");
            }
        } catch (Exception e) {
            // Any setup or loop failure takes the stop path below, so the trip ends up marked
            // corrupted.
            Logger.logError("DRIVE_ASSISTANT_SERVICE", "Fatal error occurred in service.", e);
            service.stopRequested = true;
        } finally {
            Log.i("DRIVE_ASSISTANT_SERVICE", "TripLoggerService stopped for trip "
                    + (service.trip != null ? String.valueOf(service.trip.getTripId()) : "<null>"));
            // Both requestStop and a fatal error lead here: resources are released, the trip is
            // saved as CORRUPTED and code 3 is sent. Otherwise code 1 is sent.
            if (service.stopRequested) {
                service.releaseResources();
                if (service.trip != null) {
                    service.trip.setStatus(TripStatus.CORRUPTED);
                    service.tripSessionManager.saveTrip(service, service.trip);
                }
                service.resultReceiver.send(3, null);
            } else {
                service.resultReceiver.send(1, null);
            }
            if (service.tripSessionManager != null) {
                service.tripSessionManager.close();
                service.tripSessionManager = null;
            }
            // Fields are cleared so no references to this run's recorder, camera or surfaces
            // remain.
            service.camera = null;
            service.backgroundSurface = null;
            service.mediaRecorder = null;
            service.activeSurface = null;
        }
    }
}
