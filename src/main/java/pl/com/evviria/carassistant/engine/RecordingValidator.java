/*
 * Checks recording prerequisites (camcorder profile, battery state, storage limits and free space)
 * against preferences and system state. It gathers a localized message for each failed check, and
 * when any fail it shows one alert dialog listing them all and returns false. Every check runs
 * even after an earlier one fails, so the dialog reports all problems at once.
 */
package pl.com.evviria.carassistant.engine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.CamcorderProfile;
import android.os.BatteryManager;
import android.os.Build.VERSION_CODES;
import android.os.StatFs;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;
import pl.com.evviria.carassistant.util.AppUtils;
import pl.com.evviria.carassistant.util.Formatter;
import pl.com.evviria.carassistant.util.StringUtils;

/**
 * Validates various settings that suggest correct recording operations.
 */
public final class RecordingValidator {

    @SuppressLint("NewApi")
    public static boolean validate(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        List<String> failures = new ArrayList<String>();

        // check video profile support
        if (AppUtils.isSdkAtLeast(VERSION_CODES.HONEYCOMB)) {
            // The quality preference is stored as a string and is parsed to the integer that
            // CamcorderProfile.hasProfile expects.
            int quality = Integer.valueOf(prefs.getString(
                    "setting_tracking_video_quality", "-1"));

            if (!CamcorderProfile.hasProfile(quality)) {
                failures.add(
                        context.getString(R.string.text_validation_recording_profile_unsupported));
            }
        }

        // check battery state
        boolean batteryLow = false;
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without leaving a registration behind.
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        double batteryPct = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

        // minimum battery level
        if (!isCharging && batteryPct < 5) {
            batteryLow = true;
        }

        if (batteryLow) {
            failures.add(context.getString(R.string.text_validation_low_battery));
        }

        String path = VideoStorage.getInstance().getTripsDir()
                .getPath();
        try {
            StatFs sf = new StatFs(path);
            long availBytes = AppUtils.getAvailableBytes(sf);

            Integer limit = Integer.parseInt(prefs.getString(
                    "setting_tracking_video_limit", "10000"));
            Integer partLimit = Integer.parseInt(prefs.getString(
                    "setting_tracking_video_part_limit", "250"));
            // The part limit is read as megabytes: the default 250 gives 250 × 1024 × 1024 =
            // 262,144,000 bytes, and the 1L factor keeps the product in long arithmetic.
            long partLimitBytes = 1L * partLimit * 1024L * 1024L;

            // A total limit smaller than one part is rejected, for example a limit of 200 with a
            // part limit of 250.
            if (limit < partLimit) {
                failures.add(context.getString(R.string.text_validation_incorrect_limits));
            }

            // check space with video limit setting
            if (availBytes < partLimitBytes) {
                failures.add(context.getString(R.string.text_validation_low_space,
						Formatter.formatFileSize(availBytes),
						Formatter.formatFileSize(partLimitBytes)));
            }

        } catch (NumberFormatException e) {
            // A preference value that is not a whole number, such as "abc", lands here. This catch
            // must stay before the IllegalArgumentException one because NumberFormatException
            // extends it.
            failures.add(context.getString(R.string.text_validation_incorrect_limits));
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for a path it cannot stat, and the message
            // reports that path.
            failures.add(context.getString(R.string.text_validation_wrong_directory, path));
        }

        // display error message
        if (!failures.isEmpty()) {
            // The OK button only dismisses the dialog, through the shared DismissClickListener.
            new AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_validation_failed_title)
                    .setMessage(StringUtils.buildMessage(context.getString(
                            R.string.dialog_validation_failed_message),
                            failures))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok,
                            DismissClickListener.getInstance())
                    .show();
            return false;

        } else {
            return true;
        }
    }
}
