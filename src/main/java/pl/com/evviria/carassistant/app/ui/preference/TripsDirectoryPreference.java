/*
 * Text preference for the trips directory. Each instance installs a PathValidationListener, so
 * only writable directories are saved, and the default value comes from VideoStorage's root
 * directory.
 */
package pl.com.evviria.carassistant.app.ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import pl.com.evviria.carassistant.engine.storage.VideoStorage;

public class TripsDirectoryPreference extends EditTextPreference {

    public TripsDirectoryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceChangeListener(new PathValidationListener(this));
    }

    public TripsDirectoryPreference(Context context) {
        super(context);
        setOnPreferenceChangeListener(new PathValidationListener(this));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Whatever defaultValue the XML gives is ignored; the default is always the absolute path
        // of VideoStorage's root directory.
        return VideoStorage.getInstance().getRootDir().getAbsolutePath();
    }
}
