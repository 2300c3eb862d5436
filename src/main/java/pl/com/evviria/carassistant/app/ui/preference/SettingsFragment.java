/*
 * Shows a preference screen inside a support ListFragment by calling PreferenceManager's
 * non-public members through reflection. onCreate creates a manager, inflates the XML resource
 * into a PreferenceScreen, installs it and queues a bind. SettingsHandler then attaches the screen
 * to the ListView that this fragment inflates itself. Stop, destroy and activity-result events are
 * forwarded to the manager the same way, and the XML resource id survives recreation through the
 * saved state. The fragment also listens for shared-preference changes and warns that three
 * settings need a restart.
 */
package pl.com.evviria.carassistant.app.ui.preference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.util.AppUtils;

@SuppressLint("ValidFragment")
public class SettingsFragment extends ListFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The handler is created with the fragment, so its messages run on the looper of the thread
     * that constructs the fragment.
     */
    private Handler handler = new SettingsHandler(this);
    /**
     * Package-visible so that SettingsHandler can bind into it; it is created in onCreate and
     * cleared in onDestroy.
     */
    ListView listView;
    private PreferenceManager preferenceManager;
    /**
     * Id of the preference XML; it starts as R.xml.settings and is replaced by the saved value
     * when the fragment is recreated.
     */
    private int xml = R.xml.settings;


    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public SettingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The bind is queued rather than done here, and the ListView returned is the one from
        // onCreate, so that method must have run first.
        scheduleBind();
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The same ListView is returned again after the view is recreated, and a view can have
        // only one parent, so it is removed from the old container.
        ViewParent parent = listView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(listView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            xml = savedInstanceState.getInt("xml");
        }
        preferenceManager = createPreferenceManager();
        // It is inflated with no root, so its layout params come from the container it is later
        // added to.
        listView = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.preference_list_content, null);
        listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // obtain preferences
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
            method.setAccessible(true);
            // The current screen is passed as the root to merge into; on the first inflate it is
            // null.
            PreferenceScreen screen = (PreferenceScreen) method.invoke(preferenceManager, getActivity(), xml, getPreferenceScreen());
            try {
                Method setPreferences = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
                setPreferences.setAccessible(true);
                // setPreferences reports whether the installed screen changed, and only a change
                // queues a rebind here.
                if ((Boolean) setPreferences.invoke(preferenceManager, screen) && screen != null) {
                    scheduleBind();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This bind is queued whatever happened above; scheduleBind merges it with any bind that
        // is already pending.
        scheduleBind();
        preferenceManager.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Lets the manager pass the activity-stop event to the preferences registered with it.
            Method method = PreferenceManager.class.getDeclaredMethod("dispatchActivityStop");
            method.setAccessible(true);
            method.invoke(preferenceManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listView = null;
        preferenceManager.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("dispatchActivityDestroy");
            method.setAccessible(true);
            method.invoke(preferenceManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The id stored here is read back in onCreate.
        outState.putInt("xml", xml);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Passes the result on, so that a preference that started an activity can receive it.
            Method method = PreferenceManager.class.getDeclaredMethod("dispatchActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(preferenceManager, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleBind() {
        // At most one bind message is ever pending; for example, the three calls in onCreate
        // before the looper runs cause a single bind.
        if (!handler.hasMessages(0)) {
            Message msg = handler.obtainMessage(0);
            msg.sendToTarget();
        }
    }

    private PreferenceManager createPreferenceManager() {
        PreferenceManager preferenceManager = null;
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            preferenceManager = constructor.newInstance(getActivity(), 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return preferenceManager;
    }

    /**
     * Returns null when the reflective call fails or when no screen is installed; SettingsHandler
     * checks for null before it binds.
     */
    final PreferenceScreen getPreferenceScreen() {
        PreferenceScreen ps = null;
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
            method.setAccessible(true);
            ps = (PreferenceScreen) method.invoke(preferenceManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ps;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these three keys trigger the restart toast; changes to other keys pass silently.
        if ("setting_camera_id".equals(key)
                || "setting_storage_path".equals(key)
                || "setting_general_unit".equals(key)) {
            AppUtils.showToast(getActivity(), R.string.toast_restart_is_required_for_to_apply_changes);
        }
    }
}
