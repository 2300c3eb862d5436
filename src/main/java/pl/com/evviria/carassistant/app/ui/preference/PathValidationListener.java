/*
 * Checks a new trips-directory value before the preference stores it. The value is accepted only
 * if it is a String naming a directory that VideoStorage reports writable. When the first check
 * fails, the listener tries mkdirs and checks again. A rejected path gets an alert that names it,
 * and returning false keeps the old value.
 */
package pl.com.evviria.carassistant.app.ui.preference;

import android.app.AlertDialog;
import android.preference.Preference;

import java.io.File;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;

final class PathValidationListener implements Preference.OnPreferenceChangeListener {
    /**
     * The owning preference; the listener uses it only for the Context that builds the alert.
     */
    final TripsDirectoryPreference preference;

    PathValidationListener(TripsDirectoryPreference tripsDirectoryPreference) {
        this.preference = tripsDirectoryPreference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean preferenceChanged = false;
        if (newValue instanceof String) {
            File dir = new File((String) newValue);
            boolean dirIsWritable = VideoStorage.isWritableDir(dir);
            if (!dirIsWritable) {
                // mkdirs returns false when the directory already exists, so an existing but
                // unwritable directory is not rechecked and stays rejected.
                if (dir.mkdirs()) {
                    dirIsWritable = VideoStorage.isWritableDir(dir);
                }
            }
            if (dirIsWritable) {
                preferenceChanged = true;
            } else {
                new AlertDialog.Builder(this.preference.getContext())
                        .setTitle(R.string.dialog_preference_validation_failed_title)
                        .setMessage(this.preference.getContext().getString(R.string.dialog_trips_directory_preference_validation_failed_message, newValue))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
                        .show();
            }
        }
        // Non-String values are also rejected, but without showing any dialog.
        return preferenceChanged;
    }
}
