/*
 * Performs the bind that SettingsFragment queues: for message 0 it gets the fragment's current
 * PreferenceScreen and binds it to the fragment's ListView. It does nothing when no screen is
 * available. Other message codes are ignored.
 */
package pl.com.evviria.carassistant.app.ui.preference;

import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceScreen;

final class SettingsHandler extends Handler {
    /**
     * Must equal the 0 that SettingsFragment.scheduleBind sends and checks for.
     */
    private static final int MSG_BIND_PREFERENCES = 0;
    final SettingsFragment settingsFragment;

    SettingsHandler(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case MSG_BIND_PREFERENCES:
                PreferenceScreen preferenceScreen = settingsFragment.getPreferenceScreen();
                if (preferenceScreen != null) {
                    preferenceScreen.bind(settingsFragment.listView);
                }
        }
    }
}
