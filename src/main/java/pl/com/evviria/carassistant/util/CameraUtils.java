package pl.com.evviria.carassistant.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.splunk.mint.Mint;

import java.util.List;

public abstract class CameraUtils {

    /**
     * Obtains the camera info of every camera on the current device.
     *
     * @return an array of infos found for the cameras on the device.
     */
    public static android.hardware.Camera.CameraInfo[] getCameraInfos() {
        // Array index equals camera id, from 0 to numCams - 1.
        int numCams = android.hardware.Camera.getNumberOfCameras();
        android.hardware.Camera.CameraInfo cams[] = new
                android.hardware.Camera.CameraInfo[numCams];
        for (int i = 0; i < numCams; i++) {
            cams[i] = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(i, cams[i]);
        }
        return cams;
    }

    /**
     * Prepares the specified camera
     *
     * @param camera        The camera to prepare
     * @param requestedRotation The rotation to be used for the camera (e.g., the rotation of the
     *                          app.
     * @param surfaceWidth  The width of the surface.
     * @param surfaceHeight The height of the surface.
     */
    @SuppressLint("NewApi")
    public static void prepareCamera(android.hardware.Camera camera, int requestedRotation,
                                     int surfaceWidth, int surfaceHeight) {

        // Order matters. Display orientation is set first, then all parameters are changed on one
        // copy and applied with a single setParameters call. Shutter sound is turned off only on
        // API 17 and up.
        Log.d("DRIVE_ASSISTANT", "Requesting camera preparation with orientation "
                + requestedRotation + ", preview size: " + surfaceWidth + "x" + surfaceHeight);

        Mint.addExtraData("previewDisplayOrientation", String.valueOf(requestedRotation));

        // set the rotation
        camera.setDisplayOrientation(requestedRotation);

        android.hardware.Camera.Parameters parameters = camera.getParameters();

        // Set the preview size (with respect to aspect ratio)
        android.hardware.Camera.Size preview = findPreviewSize(camera.getParameters().getSupportedPreviewSizes(),
                surfaceWidth, surfaceHeight);
        // If no preview size is found, the camera keeps its current preview size.
        if (preview != null) {
            parameters.setPreviewSize(preview.width, preview.height);
            Log.d("DRIVE_ASSISTANT", "Camera preview size is set to " + preview.width + "x" + preview.height);
            Mint.addExtraData("previewWidth", String.valueOf(preview.width));
            Mint.addExtraData("previewHeight", String.valueOf(preview.height));
        }
        // enable video autofocus, if supported
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Focus and scene modes are set only when the device lists them, because setParameters
        // throws on unsupported values.
        if (focusModes != null &&
                focusModes
                        .contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters
                    .setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        // enable sport mode, if supported
        List<String> sceneModes = parameters.getSupportedSceneModes();
        if (sceneModes != null && sceneModes
                .contains(android.hardware.Camera.Parameters.SCENE_MODE_SPORTS)) {
            parameters.setSceneMode(android.hardware.Camera.Parameters.SCENE_MODE_SPORTS);
        }

        camera.setParameters(parameters);

        if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            camera.enableShutterSound(false);
        }
    }


    /**
     * Determines the correct rotation to be passed on to {@link
     * android.hardware.Camera#setDisplayOrientation}
     *
     * @param deviceRotation The rotation of the device.
     * @param cameraId       The camera ID to be checked.
     * @return The rotation angle.
     */
    public static int getDisplayRotation(int deviceRotation, int cameraId) {
        // Worked numbers: for a back camera with sensor at 90 and device ROTATION_90, (90 - 90 +
        // 360) % 360 = 0. For a front camera at 270 with ROTATION_0, 270 becomes (360 - 270) % 360
        // = 90. An unrecognised deviceRotation is treated as 0.
        android.hardware.Camera.CameraInfo camInfo = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, camInfo);

        // Get the device orientation normalized relative to the default
        // orientation which on most devices is portrait.
        int devOrientationFromNaturalDeg = 0;
        switch (deviceRotation) {
            case Surface.ROTATION_0:
                devOrientationFromNaturalDeg = 0;
                break;
            case Surface.ROTATION_90:
                devOrientationFromNaturalDeg = 90;
                break;
            case Surface.ROTATION_180:
                devOrientationFromNaturalDeg = 180;
                break;
            case Surface.ROTATION_270:
                devOrientationFromNaturalDeg = 270;
                break;
        }

        // Get sensor (camera) angle
        int result;
        if (camInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = ((devOrientationFromNaturalDeg + camInfo.orientation) % 360);
            // The front camera preview is mirrored, so the angle is turned the opposite way.
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (camInfo.orientation - devOrientationFromNaturalDeg + 360) % 360;
        }
        Log.d("DRIVE_ASSISTANT", "Camera " + cameraId + " (orientation " + camInfo.orientation
                + ") rotation set to " + result + " for device rotation " + devOrientationFromNaturalDeg);
        return result;
    }

    /**
     * Returns null when sizes is null or empty. Ties keep the earlier size because the comparison
     * is strict.
     */
    private static android.hardware.Camera.Size findPreviewSize(List<android.hardware.Camera.Size> sizes, int width, int height) {
        final double ASPECT_TOLERANCE = 0.1;
        // Preview sizes are landscape, so the surface's long side over its short side is compared.
        // A 720x1280 or 1280x720 surface gives 1.78, which matches a 1280x720 preview size (1.78).
        double targetRatio = (double) Math.max(width, height) / Math.min(width, height);

        if (sizes == null) return null;

        android.hardware.Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = Math.min(width, height);

        // Try to find an size match aspect ratio and size
        for (android.hardware.Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // Sizes whose ratio differs by more than 0.1 are skipped. Among the rest, the height
            // closest to the target height wins.
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Fallback pass: ignore the ratio and take the closest height.
            minDiff = Double.MAX_VALUE;
            for (android.hardware.Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }
}
