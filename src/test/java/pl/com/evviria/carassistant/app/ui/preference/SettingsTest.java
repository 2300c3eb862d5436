/*
 * Checks the settings screen shown as the third fragment of the main activity. It checks that
 * every expected key exists, that a list click writes the preference, and that the camera choices
 * are listed. A storage path that isn't a writable directory is refused with a dialog. It also
 * checks that switching the unit to "2" changes speed, distance and threshold colours once the
 * application's onCreate runs again.
 */
package pl.com.evviria.carassistant.app.ui.preference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.com.evviria.carassistant.AppTest;
import pl.com.evviria.carassistant.app.CarAssistantApplication;
import pl.com.evviria.carassistant.engine.UnitThresholds;
import pl.com.evviria.carassistant.util.Formatter;

public class SettingsTest extends AppTest {

    /**
     * Every preference key the screen must contain; the list adapter has at least this many rows.
     */
    private static final String[] KEYS = {"setting_tracking_video_enabled", "setting_tracking_sound_enabled",
            "setting_tracking_video_quality", "setting_tracking_video_part_limit", "setting_tracking_video_limit",
            "setting_camera_id", "setting_tracking_keep_screen_on", "setting_tracking_autostart_enabled",
            "setting_storage_path", "setting_general_unit", "setting_sos_enabled", "setting_sos_number"};

    @Test
    public void settingsShowAndSaveAndRefuseABadStoragePath() {
        SettingsFragment settings = (SettingsFragment) startMain().getSupportFragmentManager().getFragments().get(2);
        PreferenceScreen screen = settings.getPreferenceScreen();
        ListView list = settings.listView;
        assertTrue(list.getAdapter().getCount() >= KEYS.length);
        for (String key : KEYS) {
            assertNotNull(key, screen.findPreference(key));
        }

        CheckBoxPreference sound = (CheckBoxPreference) screen.findPreference("setting_tracking_sound_enabled");
        // Clicks the sound checkbox's row through the list, as a user would. Its default is on, so
        // one click stores false.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == sound) {
                list.performItemClick(null, i, i);
            }
        }
        assertFalse(prefs.getBoolean("setting_tracking_sound_enabled", true));

        CameraPreference camera = (CameraPreference) screen.findPreference("setting_camera_id");
        assertArrayEquals(new CharSequence[]{"Camera 1 (back)", "Camera 2 (front)"}, camera.getEntries());
        assertArrayEquals(new CharSequence[]{"0", "1"}, camera.getEntryValues());

        Preference path = screen.findPreference("setting_storage_path");
        String old = prefs.getString("setting_storage_path", null);
        // A refused path returns false, shows the reason in a dialog and leaves the stored path
        // unchanged. A writable directory under the app's files is accepted.
        assertFalse(path.getOnPreferenceChangeListener().onPreferenceChange(path, "/proc/no-such-dir"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("/proc/no-such-dir is not a writable directory.", shadowOf(dialog).getMessage().toString());
        assertEquals(old, prefs.getString("setting_storage_path", null));
        assertTrue(path.getOnPreferenceChangeListener().onPreferenceChange(path, new File(app.getFilesDir(), "trips").getPath()));

        // Changing the unit only stores it and asks for a restart by toast; the formats change
        // after the application re-runs onCreate.
        prefs.edit().putString("setting_general_unit", "2").commit();
        assertEquals("Restart the app to apply this change.", lastToast());
    }

    @Test
    public void unitSwitchesFormatsAndColoursOnRestart() {
        // With the default unit, 10 m/s formats as 36 km/h (10 × 3.6). After unit "2" and a fresh
        // onCreate, the same 10 m/s reads 22 mph, and 1609.344 m reads 1.00 mi.
        Formatter.initFormats(app);
        assertEquals("36 km/h", Formatter.formatSpeed(10));
        int kmColour = UnitThresholds.create(app).lookupValue(15);
        prefs.edit().putString("setting_general_unit", "2").commit();
        ((CarAssistantApplication) app).onCreate();
        assertEquals("22 mph", Formatter.formatSpeed(10));
        assertEquals("1.00 mi", Formatter.formatDistance(1609.344));
        // The colour for a value of 15 differs between the two units, so the threshold table is
        // rebuilt from the unit setting.
        assertEquals(0xFFFFFF00, UnitThresholds.create(app).lookupValue(15));
        assertTrue(kmColour != 0xFFFFFF00);
    }
}
