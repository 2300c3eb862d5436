/*
 * Trips pager activity that lazily creates one TripEventRegistry for its pages. The registry is
 * held only through a soft reference and is closed on each pause, so the first request after
 * resuming opens a fresh one.
 */
package pl.com.evviria.carassistant.app.base;

import java.lang.ref.SoftReference;

import pl.com.evviria.carassistant.engine.TripEventRegistry;
import pl.com.evviria.carassistant.engine.TripSessionProvider;

public abstract class BaseTripsViewPagerActivity extends BaseViewPagerActivity implements
		TripSessionProvider {

	private SoftReference<TripEventRegistry> tripEngineRef;

    protected BaseTripsViewPagerActivity(int layoutResId) {
        super(layoutResId);
    }
	
	@Override
	protected void onPause() {
        // The garbage collector may already have dropped the registry, so it is closed only while
        // still reachable; clearing the reference makes the next getTripSessionManager call build
        // a new one.
        if (tripEngineRef != null && tripEngineRef.get() != null) {
            tripEngineRef.get().close();
            tripEngineRef.clear();
        }
		super.onPause();
	}

	@Override
	public final TripEventRegistry getTripSessionManager() {
        // Rebuilt both after a pause cleared the reference and after the garbage collector dropped
        // it; a registry obtained before a pause is closed after it.
        if (tripEngineRef == null || tripEngineRef.get() == null) {
            tripEngineRef = new SoftReference<TripEventRegistry>(new TripEventRegistry(this));
        }
        return tripEngineRef.get();
	}

}
