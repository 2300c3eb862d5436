/*
 * Static helpers called from UI and service code: version and SDK checks, audio muting, toasts
 * from any thread, PNG saving, service detection, geocoding, free-space arithmetic and intents
 * that share or open files. Each method stands alone, and the intent helpers fall back to
 * showToast when the request cannot be started.
 */
package pl.com.evviria.carassistant.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.com.evviria.carassistant.R;

public abstract class AppUtils {
    /**
     * Gets app version
     */
    public static float getAppVersion(Context context) {
        // Stays 0 when the package lookup fails. versionName must parse as a float, so "1.2" gives
        // 1.2f. A name like "1.2.3" makes parseFloat throw NumberFormatException, which is not
        // caught here.
        float version = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = Float.parseFloat(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("DRIVE_ASSISTANT", "Error when retrieving version.", e);
        }
        return version;
    }

    public static boolean isSdkAtLeast(int sdkInt) {
        // Inclusive: passing the device's own SDK level returns true.
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    public static void setMuted(Context context, boolean muted) {
        // mute or unmute audio streams
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // All seven streams are toggled together, so alarms, calls and notifications are silenced
        // along with media.
        final int[] STREAMS = {AudioManager.STREAM_ALARM, AudioManager.STREAM_DTMF, AudioManager.STREAM_MUSIC,
                AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL,
                AudioManager.STREAM_NOTIFICATION};
        for (int stream : STREAMS) {
            mAudioManager.setStreamMute(stream, muted);
        }
    }

    public static void showToast(final Context context, int messageResId) {
        if (context == null) {
            Log.e("DRIVE_ASSISTANT", "Unable to show toast. Activity is null.");
        } else {
            String message = context.getString(messageResId);
            // On the main thread the toast is shown at once. From another thread it is posted
            // through runOnUiThread, which needs an Activity, and for any other context nothing is
            // shown.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } else if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new ToastRunnable(context, message));
            }
        }
    }

    public static void saveBitmap(File destination, Bitmap bmp) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(destination);
            // PNG is lossless, so the compressor ignores the quality value 90. Any failure,
            // including a null bitmap, is rethrown wrapped in a RuntimeException.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Closed in finally, so the file handle is released even if compress throws. A close
            // failure is also wrapped in a RuntimeException.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public static boolean isServiceRunning(Context context, Class<? extends Service> toCheck) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system reports, and a match is made
        // on the fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (toCheck.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static <T> List<T> toList(SparseArray<T> array) {
        List<T> list = new ArrayList<T>(array.size());
        // SparseArray keeps its keys sorted ascending, so values come out in key order and the
        // keys themselves are dropped.
        for (int i = 0; i < array.size(); i++)
            list.add(array.valueAt(i));
        return list;
    }


    public static Address geocode(Geocoder geocoder, Location location) {
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            // Only one result is requested. An empty or null list and an IOException both give
            // null.
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException e) {
            Log.e("DRIVE_ASSISTANT", "Geocode error occurred.", e);
            return null;
        }

    }

    @SuppressLint("NewApi")
    public static long getAvailableBytes(StatFs statFs) {
        // The older branch casts to long before multiplying. For example, 1,000,000 blocks of 4096
        // bytes is 4,096,000,000, which is beyond the int maximum of 2,147,483,647.
        return isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2) ? statFs.getAvailableBlocksLong()
                * statFs.getBlockSizeLong()
                : (long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
    }

    public static void shareVideos(Context context, Iterable<File> videoFiles) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("video/mp4");

        ArrayList<Uri> files = new ArrayList<Uri>();
        for (File file : videoFiles) {
            Uri pathVideo = Uri.fromFile(file);
            files.add(pathVideo);
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Log.e("DRIVE_ASSISTANT", "Unable to start shareVideos intent. ", ex);
            AppUtils.showToast(context,
                    R.string.toast_unable_to_find_application_for_action);
        }
    }

    public static void openFile(Context context, File file) {
        openFileWithAction(context, file, "*/*", Intent.ACTION_VIEW);
    }

    public static void openFileWithAction(Context context, File file, String mimetype, String action) {
        Intent intent = new Intent(action);
        intent.setDataAndType(Uri.fromFile(file), mimetype);
        try {
            // Start failures, such as no matching activity, are logged and reported with a toast
            // rather than thrown.
            context.startActivity(intent);
        } catch (Exception ex) {
            Log.e("DRIVE_ASSISTANT", "Unable to start openFolder intent. ", ex);
            AppUtils.showToast(context,
                    R.string.toast_unable_to_find_application_for_action);
        }
    }
}
