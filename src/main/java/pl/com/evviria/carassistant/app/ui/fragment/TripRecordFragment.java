/*
 * Runs the trip-recording screen: a camera preview on a surface that belongs to the activity
 * layout, a HUD of speed, distance and trip time fed by the activity's location engine, and
 * buttons that start or stop the trip logger service and tag the current place. Starting validates
 * the setup, releases the preview camera when video is enabled and launches the service with a
 * state receiver; stopping unbinds and then stops the service. updateTrackingView rebuilds the
 * buttons, status line, HUD blocks and orientation lock from two facts: whether the service runs
 * and whether a usable fix has arrived. The location listener and the service binding are set up
 * in onStart and undone in onStop.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.app.CarAssistantMainActivity;
import pl.com.evviria.carassistant.engine.LocationUpdateListener;
import pl.com.evviria.carassistant.engine.RecordingValidator;
import pl.com.evviria.carassistant.engine.TripLoggerService;
import pl.com.evviria.carassistant.engine.UnitThresholds;
import pl.com.evviria.carassistant.engine.model.TrackingState;
import pl.com.evviria.carassistant.engine.model.TripMetrics;
import pl.com.evviria.carassistant.util.AppUtils;
import pl.com.evviria.carassistant.util.CameraUtils;
import pl.com.evviria.carassistant.util.Formatter;
import pl.com.evviria.carassistant.util.Logger;
import pl.com.evviria.carassistant.util.ui.Animations;
import pl.com.evviria.carassistant.util.ui.HUDBlockLayout;
import pl.com.evviria.carassistant.util.ui.TitleResProvider;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Acts as the surface callback for the camera preview, as the click listener for both buttons and
 * their container, and as a location listener registered with the activity's engine.
 */
public class TripRecordFragment extends RoboFragment implements SurfaceHolder.Callback,
        View.OnClickListener, LocationUpdateListener, TitleResProvider {

    /**
     * True from a bindService call in bindTripService until unbindTripService; it guards the
     * unbind call and the sending of tag messages.
     */
    boolean serviceBound;

    @InjectView(R.id.buttonTagThisPlace)
    Button btnTagging;

    @InjectView(R.id.buttonBeginTracking)
    Button btnTracking;

    /**
     * Surface holder.
     */
    private SurfaceHolder previewHolder;

    /**
     * Preview surface view.
     */
    public static SurfaceView previewSurface;

    /**
     * While recording, a tap on this container brings the hidden buttons back with an animation.
     */
    @InjectView(R.id.linearLayoutControlButtonsContainer)
    View controlsButtonsContainer;

    /**
     * Camera.
     */
    private Camera camera;

    /**
     * These three views are looked up by hand in onCreateView rather than injected.
     */
    TextView currentTripTimeView;
    TextView currentSpeedView;
    TextView currentDistanceView;
    /**
     * Set on the first accepted fix and never reset here; it switches the idle status from
     * locating to inactive and allows the speed and distance blocks to show.
     */
    boolean hasLocationFix;
    /**
     * True only after surfaceChanged has started the preview and false again once the surface is
     * destroyed; autostart requires it.
     */
    private boolean previewReady;
    @InjectView(R.id.imageViewTrackingStatus)
    private ImageView imageStatus;
    /**
     * Set by autostartTracking so the speed-based autostart fires at most once per fragment
     * instance.
     */
    boolean autostartUsed;
    Date tripStartDate;

    /**
     * Recreated in each onCreateView, so the displayed distance restarts whenever the view is
     * rebuilt.
     */
    TripMetrics tripStatistics;

    @InjectView(R.id.linearLayoutHUDCurrentDistance)
    private HUDBlockLayout linearLayoutHUDCurrentDistance;

    @InjectView(R.id.linearLayoutHUDCurrentSpeed)
    HUDBlockLayout linearLayoutHUDCurrentSpeed;

    @InjectView(R.id.linearLayoutHUDCurrentTripTime)
    private HUDBlockLayout linearLayoutHUDCurrentTripTime;

    SharedPreferences preferences;

    @InjectView(R.id.textViewDriveQuality)
    private TextView trackingStatus;

    Animator animator;

    TimerTask timerTask;

    Timer timer = new Timer();

    /**
     * The tag button sends to this messenger only while bound and only when it is non-null.
     */
    Messenger serviceMessenger;

    /**
     * Reset to 0 by startTracking and set by stopTracking to the TrackingState code passed in.
     */
    int stopReason;

    /**
     * Maps a speed to the color painted behind the HUD speed block.
     */
    UnitThresholds speedColorizer;

    /**
     * Keeps the screen on (if enabled in settings) and dismisses the keyguard while tracking.
     *
     * @param tracking whether tracking is active
     */
    void setKeepScreenOn(boolean tracking) {
        // The setting defaults to true and is reread on every call, so the clear path removes
        // FLAG_KEEP_SCREEN_ON only when the setting is on at that moment.
        boolean keepScreenOn = preferences.getBoolean("setting_tracking_keep_screen_on", true);
        if (tracking) {
            if (keepScreenOn) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            // Keyguard dismissal is added and cleared regardless of the setting.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } else {
            if (keepScreenOn) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        speedColorizer = UnitThresholds.create(getActivity());

        // Starts a fresh metrics accumulator; onLocationUpdate adds fixes to it and shows its
        // total distance.
        tripStatistics = new TripMetrics();

        View rootView = inflater.inflate(R.layout.fragment_assistant_trip_logger, container, false);

        currentTripTimeView = (TextView) rootView.findViewById(R.id.textViewCurrentTripTime);
        currentSpeedView = (TextView) rootView.findViewById(R.id.textViewCurrentSpeed);
        currentDistanceView = (TextView) rootView.findViewById(R.id.textViewCurrentDistance);

        // All three clickable views share this fragment as listener; onClick tells them apart by
        // view id.
        rootView.findViewById(R.id.buttonBeginTracking).setOnClickListener(this);
        rootView.findViewById(R.id.buttonTagThisPlace).setOnClickListener(this);
        rootView.findViewById(R.id.linearLayoutControlButtonsContainer)
                .setOnClickListener(this);

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(),
                R.anim.hud_layout_animation);
        ((ViewGroup) rootView.findViewById(R.id.relativeLayoutHUDContainer)).setLayoutAnimation(animation);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The preview surface is found in the activity's decor view, not in this fragment's
        // layout, and is kept in a static field.
        previewSurface = (SurfaceView) getActivity().getWindow().getDecorView()
                .findViewById(R.id.surfaceViewCameraPreview);
        // Keeps the surface below the window, so the HUD and buttons drawn by this fragment stay
        // visible over the preview.
        previewSurface.setZOrderOnTop(false);

        previewHolder = previewSurface.getHolder();
        // Before Honeycomb a camera preview surface must be declared as push buffers; later
        // versions set this automatically.
        if (!AppUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // From here the surface callbacks drive the camera: surfaceCreated opens it,
        // surfaceChanged configures and starts the preview, and surfaceDestroyed releases it.
        previewHolder.addCallback(this);

        // The surface callbacks and setKeepScreenOn read this, so they depend on onActivityCreated
        // having run first.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onStart() {
        ((CarAssistantMainActivity) getActivity()).getEngine().addLocationListener(this);
        // Binding happens only if the service is already running, for example when the screen is
        // reopened during a trip.
        bindTripService();
        updateTrackingView();
        super.onStart();
    }

    @Override
    public void onStop() {
        ((CarAssistantMainActivity) getActivity()).getEngine().removeLocationListener(this);
        unbindTripService();
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonBeginTracking) {
            // The buttons stay locked until a later step unlocks them: the failed-validation
            // branch below, or the animator and service callbacks.
            setButtonsLocked(true);
            view.playSoundEffect(SoundEffectConstants.CLICK);

            // When idle, the same button validates the setup; on failure it unlocks the buttons,
            // and on success it scales the button away and leaves the next step to
            // RecordStopAnimatorListener.
            if (!isServiceRunning()) {
                if (!RecordingValidator.validate(getActivity())) {
                    setButtonsLocked(false);
                } else {
                    Animations.hideWithScale(new RecordStopAnimatorListener(this), btnTracking);
                }
            } else {
                // When the service is running, the button stops it with the user-stop reason.
                stopTracking(TrackingState.USER_STOP);
            }
        } else if (view.getId() == R.id.linearLayoutControlButtonsContainer) {
            // Has an effect only while recording, when the buttons are hidden; both buttons scale
            // from 0 to 1 on each axis, four animators played together over 700 ms with overshoot.
            if (isServiceRunning()) {
                setButtonsLocked(true);
                View container = getView().findViewById(R.id.linearLayoutControlButtonsInnerContainer);
                container.setVisibility(View.VISIBLE);

                // Disabling the container keeps further taps from restarting the animation while
                // it runs.
                controlsButtonsContainer.setEnabled(false);

                ButtonBlinkAnimatorListener listener = new ButtonBlinkAnimatorListener(this);

                View views[] = new View[]{btnTracking, btnTagging};
                AnimatorSet animatorSet = new AnimatorSet();
                List<Animator> animations = new ArrayList<>();

                for (View viewToAnimate : views) {
                    viewToAnimate.setVisibility(View.VISIBLE);

                    animations.add(ObjectAnimator.ofFloat(viewToAnimate,
                            "scaleX", 0.0f, 1.0f));
                    animations.add(ObjectAnimator.ofFloat(viewToAnimate,
                            "scaleY", 0.0f, 1.0f));
                }
                animatorSet.playTogether(animations);
                animatorSet.setInterpolator(new AnticipateOvershootInterpolator());
                animatorSet.setDuration(700);
                animatorSet.addListener(listener);
                animatorSet.start();

            }
        } else if (view.getId() == R.id.buttonTagThisPlace) {
            setButtonsLocked(true);
            view.playSoundEffect(SoundEffectConstants.CLICK);
            // The buttons are hidden at once, and the tag request goes out as message code 10.
            hideTrackingButtons();

            // If the service is not bound, no message is sent; a RemoteException is swallowed, so
            // the tag is dropped without notice.
            if (serviceBound && serviceMessenger != null) {
                try {
                    Message msg = Message.obtain(null, 10);
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                }
            }
        }
    }

    final void startTracking() {

        try {

            // Validation runs again here because autostartTracking reaches this method without
            // going through onClick.
            if (!RecordingValidator.validate(getActivity())) {
                return;
            }

            stopReason = 0;

            // The processing spinner stays until the service reports back through the receiver
            // passed below.
            trackingStatus.setText(R.string.track_status_processing);
            imageStatus.setImageResource(R.drawable.ic_refresh);
            Animations.startRotateAnimation(imageStatus);

            setButtonsLocked(true);
            hideTrackingButtons();

            Intent service = new Intent(getActivity(), TripLoggerService.class);

            // The service gets a TripStateReceiver under the "receiver" extra to report its state
            // to this fragment.
            TripStateReceiver receiver = new TripStateReceiver(this);
            service.putExtra("receiver", receiver);

            final SharedPreferences appPreferences =
                    PreferenceManager.getDefaultSharedPreferences(getActivity());

            boolean recordingEnabled = appPreferences.getBoolean(
                    "setting_tracking_video_enabled", true);

            // With video enabled (default true), the preview camera is stopped and released, and
            // the surface callback is removed so the surface events cannot reopen the camera
            // during the trip.
            if (recordingEnabled) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }

                previewHolder.removeCallback(this);
            }

            getActivity().startService(service);

        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error occurred.", Toast.LENGTH_SHORT).show();
            Logger.logError("DRIVE_ASSISTANT", "Error occurred during recorder startup.", ex);
            stopTracking(TrackingState.ERROR);
        }
    }

    private void showCameraError() {
        // Posts RecordStopRunnable to the UI thread, so it can be called from any thread.
        getActivity().runOnUiThread(RecordStopRunnable.create(this));
    }

    void setButtonsLocked(boolean status) {
        // Locking (true) disables both buttons and container clicks; false restores all three.
        controlsButtonsContainer.setClickable(!status);
        btnTagging.setEnabled(!status);
        btnTracking.setEnabled(!status);
    }

    final void hideTrackingButtons() {
        btnTagging.setVisibility(View.GONE);
        btnTracking.setVisibility(View.GONE);
    }

    final void updateTrackingView() {
        // Does nothing while the fragment is not visible; the next onStart, configuration change
        // or first fix runs it again.
        if (isVisible()) {

            if (isServiceRunning()) {

                // Screen orientation
                Activity activity = getActivity();

                WindowManager windowManager =
                        (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                android.content.res.Configuration config = activity.getResources().getConfiguration();

                int rotation = windowManager.getDefaultDisplay().getRotation();

                // This holds when the device's natural orientation is landscape: a landscape
                // configuration at rotation 0 or 180, or a portrait one at 90 or 270. The switch
                // then pins the activity to the orientation it is in now.
                if (config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE &&
                        (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) ||
                        config.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT &&
                                (rotation == Surface.ROTATION_90 ||
                                        rotation == Surface.ROTATION_270)) {
                    // Natural-landscape mapping: for example, a device reporting ROTATION_0 in
                    // landscape is locked to SCREEN_ORIENTATION_LANDSCAPE, and ROTATION_270 maps
                    // to PORTRAIT.
                    switch (rotation) {
                        case Surface.ROTATION_0:
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            break;
                        case Surface.ROTATION_90:
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            break;
                        case Surface.ROTATION_180:
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            break;
                        case Surface.ROTATION_270:
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                    }
                } else {
                    // Natural-portrait mapping: for example, a phone turned sideways reports
                    // ROTATION_90 with a landscape configuration and is locked to
                    // SCREEN_ORIENTATION_LANDSCAPE.
                    switch (rotation) {
                        case Surface.ROTATION_0:
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                        case Surface.ROTATION_90:
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            break;
                        case Surface.ROTATION_180:
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            break;
                        case Surface.ROTATION_270:
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            break;
                    }
                }

                trackingStatus.setText(R.string.track_status_active);
                imageStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_record));
                Animations.startFadeAnimation(imageStatus);

                // The trip time block is shown only in landscape.
                linearLayoutHUDCurrentTripTime.setVisibilityAnimated(
                        getResources().getConfiguration().orientation ==
                                android.content.res.Configuration.ORIENTATION_LANDSCAPE ?
                                View.VISIBLE : View.GONE
                );

                // While recording, the inner container is hidden and both buttons are shown, the
                // tracking button set to stop.
                getView().findViewById(R.id.linearLayoutControlButtonsInnerContainer)
                        .setVisibility(View.GONE);

                btnTagging.setVisibility(View.VISIBLE);
                btnTracking.setVisibility(View.VISIBLE);
                btnTracking.setText(R.string.btn_tracking_stop_text);

                // The distance block appears only once a fix exists.
                if (hasLocationFix) {
                    linearLayoutHUDCurrentDistance.setVisibilityAnimated(View.VISIBLE);
                }

            } else {

                // Idle branch: the tag button is hidden, the start text is restored, the
                // orientation is unlocked and the time and distance blocks are hidden.
                if (animator != null) {
                    animator.cancel();
                }

                btnTracking.setVisibility(View.VISIBLE);
                btnTracking.setText(R.string.btn_tracking_start_text);
                btnTagging.setVisibility(View.GONE);

                getView().findViewById(R.id.linearLayoutControlButtonsInnerContainer)
                        .setVisibility(View.VISIBLE);

                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                linearLayoutHUDCurrentTripTime.setVisibilityAnimated(View.GONE);
                linearLayoutHUDCurrentDistance.setVisibilityAnimated(View.GONE);

                // Without a fix the status reads locating with a fading icon; with one it reads
                // inactive and any icon animation is cancelled and cleared.
                if (!hasLocationFix) {
                    trackingStatus.setText(R.string.track_status_locating);
                    imageStatus.setImageDrawable(getResources()
                            .getDrawable(android.R.drawable.ic_menu_mylocation));

                    Animations.startFadeAnimation(imageStatus);
                }
                else {
                    trackingStatus.setText(R.string.track_status_inactive);
                    imageStatus.setImageDrawable(getResources()
                            .getDrawable(android.R.drawable.ic_menu_mylocation));

                    if (imageStatus.getAnimation() != null) {
                        imageStatus.getAnimation().cancel();
                        imageStatus.clearAnimation();
                    }
                }
            }

            // In both branches, the speed block follows whether a fix has arrived.
            if (hasLocationFix) {
                linearLayoutHUDCurrentSpeed.setVisibility(View.VISIBLE);
            } else {
                linearLayoutHUDCurrentSpeed.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stop tracking.
     *
     * @param reason reason to stop tracking
     */
    void stopTracking(int reason) {

        try {

            // The reason is stored before anything else, so it survives even if a later step
            // throws.
            stopReason = reason;
            hideTrackingButtons();

            trackingStatus.setText(R.string.track_status_processing);
            imageStatus.setImageResource(R.drawable.ic_refresh);
            Animations.startRotateAnimation(imageStatus);

            // Unbinding comes before stopService because a service with a BIND_AUTO_CREATE client
            // is not destroyed by stopService while that binding remains.
            unbindTripService();

            Intent service = new Intent(getActivity(), TripLoggerService.class);

            // stopService returns false when no such service is running; this is only logged.
            if (!getActivity().stopService(service)) {
                Log.e("DRIVE_ASSISTANT", "Service not stopped.");
            }
        } catch (Exception ex) {
            Log.e("DRIVE_ASSISTANT", "Error occurred during tracking stopService.", ex);
            showCameraError();
        }

    }

    /**
     * Initialize camera parameters.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        Log.d("DRIVE_ASSISTANT", "surfaceChanged");

        // A camera exists only if surfaceCreated opened it; otherwise the error path runs.
        if (camera != null) {

            try {
                // The preview is stopped before the camera is reconfigured for the new size and
                // rotation.
                camera.stopPreview();

                WindowManager windowManager =
                        (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

                // The preview rotation comes from the display rotation and the camera id setting
                // (a string, default "0"), combined by CameraUtils.
                int desiredRotation = CameraUtils.getDisplayRotation(
                        windowManager.getDefaultDisplay().getRotation(),
                        Integer.valueOf(preferences.getString("setting_camera_id", "0")));

                CameraUtils.prepareCamera(camera, desiredRotation, height, width);

                camera.startPreview();

                // Only a successful configuration makes the preview ready, which allows autostart.
                previewReady = true;

            } catch (Exception ex) {
                Logger.logError("DRIVE_ASSISTANT",
                        "Error initializing camera.", ex);
                showCameraError();
            }
        } else {
            Log.e("DRIVE_ASSISTANT", "Camera not initialized.");
            showCameraError();
        }
    }

    /**
     * Prepare and start camera preview.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        Log.d("DRIVE_ASSISTANT", "surfaceCreated");

        try {
            try {
                // A setting that is not a number, or a camera that cannot be opened, lands in the
                // inner catch, which shows the error and stops tracking with the error reason.
                int cameraId = Integer.valueOf(preferences.getString("setting_camera_id", "0"));
                camera = Camera.open(cameraId);
            } catch (Exception ex) {
                Logger.logError("DRIVE_ASSISTANT",
                        "Error occurred during tracking stopService.", ex);
                showCameraError();
                stopTracking(TrackingState.ERROR);
            }

            // On failure the camera is still null, so the preview display is not attached.
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException ex) {
            Logger.logError("DRIVE_ASSISTANT",
                    "IOException caused by setPreviewDisplay()", ex);
            showCameraError();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // Cleared first, so autostart cannot fire while no preview exists.
        previewReady = false;

        // The camera is released so it can be opened again, by this fragment on the next
        // surfaceCreated or elsewhere.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        Log.d("DRIVE_ASSISTANT", "surfaceDestroyed");
    }

    final boolean isServiceRunning() {
        // Asks AppUtils each time instead of caching a flag.
        return AppUtils.isServiceRunning(getActivity(), TripLoggerService.class);
    }

    @Override
    public final int getTitleResId() {
        return R.string.title_section_trip_record;
    }

    @Override
    public final void onLocationChanged(Location location) {

        // Only fixes with accuracy under 20 m that also report a speed are used; all other fixes
        // are ignored, HUD updates included.
        if (location.getAccuracy() < 20 && location.hasSpeed()) {

            boolean autostart = preferences.getBoolean(
                    "setting_tracking_autostart_enabled", false);

            // Autostart needs all of: not yet used, service idle, the setting on (default false),
            // speed at least 5.5 m/s and a ready preview. For example, a fix at 6 m/s with 10 m
            // accuracy starts recording.
            if (!autostartUsed && !isServiceRunning() && autostart &&
                    location.getSpeed() >= 5.5 && previewReady) {

                // Both follow-ups are posted with runOnUiThread, so the UI work runs on the main
                // thread whatever thread delivers the fix.
                getActivity().runOnUiThread(RecordResumeRunnable.create(this));
            }

            getActivity().runOnUiThread(LocationUpdateRunnable.create(this, location));
        }
    }

    final void bindTripService() {

        // Binds only when not already bound and the service is running; the else branch sets the
        // flag to false without unbinding.
        if (!serviceBound && isServiceRunning()) {

            Intent service = new Intent(getActivity(), TripLoggerService.class);
            getActivity().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
            // The flag is set right after bindService, before the connection callback arrives.
            serviceBound = true;
        } else {
            serviceBound = false;
        }
    }

    private void unbindTripService() {
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * The same connection object must be passed to both bindService and unbindService.
     */
    private ServiceConnection serviceConnection = new RecordServiceConnection(this);

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // Rebuilds the view on rotation, since the trip time block and the orientation lock depend
        // on the configuration.
        updateTrackingView();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Updates the HUD with a new location fix.
     *
     * @param location current location
     */
    void onLocationUpdate(Location location) {
        // The first fix refreshes the whole tracking view once; later fixes only update the HUD
        // values.
        if (!hasLocationFix) {
            hasLocationFix = true;
            updateTrackingView();
        }
        // The distance shown is the running total of every fix added since the view was created.
        tripStatistics.addLocation(location);
        currentSpeedView.setText(Formatter.formatSpeed(location.getSpeed()));
        currentDistanceView.setText(Formatter.formatDistance(tripStatistics.getTotalDistance()));
        // For example, a fully opaque color (alpha 255) becomes alpha round(178.5) = 179 with its
        // RGB unchanged.
        int speedColor = speedColorizer.lookupValue(location.getSpeed());
        // Speed color at 70% of its opacity
        linearLayoutHUDCurrentSpeed.setBackgroundColorAnimated(Color.argb(Math.round(Color.alpha(speedColor) * 0.7F),
                Color.red(speedColor), Color.green(speedColor), Color.blue(speedColor)));
    }

    void showCameraFatalError() {
        // Reveals the fatal-error overlay in this fragment's layout; it is never hidden again
        // here.
        getView().findViewById(R.id.viewCameraFatalError).setVisibility(View.VISIBLE);
    }

    /**
     * The flag is set even when startTracking returns early on failed validation, so autostart is
     * not retried.
     */
    void autostartTracking() {
        hideTrackingButtons();
        startTracking();
        autostartUsed = true;
    }
}
