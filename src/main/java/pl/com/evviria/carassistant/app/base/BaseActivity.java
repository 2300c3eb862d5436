/*
 * Base activity that inflates the layout resource given to its constructor, then has RoboGuice
 * inject its non-view members, and keeps the per-activity scoped object map RoboGuice reads
 * through RoboContext.
 */
package pl.com.evviria.carassistant.app.base;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

public abstract class BaseActivity extends ActionBarActivity implements RoboContext {

    /**
     * Returned to RoboGuice as this activity's scope store; each activity instance has its own
     * map.
     */
    private Map<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

    private int layoutResId;

    public BaseActivity(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        // View members are not injected here; subclasses that need @InjectView fields must inject
        // them separately.
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);
    }

}
