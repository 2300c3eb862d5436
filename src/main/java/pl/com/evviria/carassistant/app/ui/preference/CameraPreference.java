/*
 * A list preference that is filled when constructed with one choice per camera from
 * CameraUtils.getCameraInfos(). Each label is a formatted 1-based camera number, plus a front or
 * back suffix when the camera reports one. The stored value is the camera's 0-based position in
 * that array, as a string. Both constructors build the same parallel entry and value arrays.
 */
package pl.com.evviria.carassistant.app.ui.preference;

import android.content.Context;
import android.hardware.Camera;
import android.preference.ListPreference;
import android.util.AttributeSet;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.util.CameraUtils;

public class CameraPreference extends ListPreference {

    public CameraPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        Camera.CameraInfo[] cameraInfos = CameraUtils.getCameraInfos();
        int cameraCount = cameraInfos.length;
        CharSequence[] entries = new CharSequence[cameraCount];
        CharSequence[] entryValues = new CharSequence[cameraCount];
        for (int i = 0; i < cameraInfos.length; i++) {
            Camera.CameraInfo info = cameraInfos[i];
            StringBuilder builder = new StringBuilder();
            // The visible number is i + 1, so the camera at index 0 is shown as number 1 while its
            // stored value is "0".
            builder.append(getContext().getString(R.string.label_camera_name_format, i + 1));
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                builder.append(" (" + getContext().getString(R.string.label_camera_front) + ")");
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                builder.append(" (" + getContext().getString(R.string.label_camera_back) + ")");
            }
            entries[i] = builder.toString();
            // The value is the index into the array from getCameraInfos, not a field of
            // CameraInfo.
            entryValues[i] = String.valueOf(i);
        }
        // When no cameras are reported, both arrays are empty and the list offers no choices.
        setEntries(entries);
        setEntryValues(entryValues);
    }

    /**
     * Used when the preference is created in code rather than from XML; it repeats the same list
     * building, so any change to labels must be made in both constructors.
     */
    public CameraPreference(final Context context) {
        super(context);
        Camera.CameraInfo[] cameraInfos = CameraUtils.getCameraInfos();
        int cameraCount = cameraInfos.length;
        CharSequence[] entries = new CharSequence[cameraCount];
        CharSequence[] entryValues = new CharSequence[cameraCount];
        for (int i = 0; i < cameraInfos.length; i++) {
            Camera.CameraInfo info = cameraInfos[i];
            StringBuilder builder = new StringBuilder();
            builder.append(getContext().getString(R.string.label_camera_name_format, i + 1));
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                builder.append(" (" + getContext().getString(R.string.label_camera_front) + ")");
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                builder.append(" (" + getContext().getString(R.string.label_camera_back) + ")");
            }
            entries[i] = builder.toString();
            entryValues[i] = String.valueOf(i);
        }
        setEntries(entries);
        setEntryValues(entryValues);
    }

}
