/*
 * Loads the registry's search cursor in the background for a loader, returns null if anything
 * throws, and closes the registry when the loader resets.
 */
package pl.com.evviria.carassistant.app.task;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import pl.com.evviria.carassistant.engine.TripEventRegistry;
import pl.com.evviria.carassistant.util.Logger;

public final class TripCursorLoader extends CursorLoader {
	private TripEventRegistry tripStore;

	public TripCursorLoader(Context context) {
		super(context);
	}

	@Override
	public final Cursor loadInBackground() {
		Cursor cursor = null;
		try {
			// Kept in a field so onReset can close the same registry later.
			tripStore = TripEventRegistry.getInstance(getContext());
			cursor = tripStore.getSearchCursor();
		} catch (Exception e) {
			Logger.logError("DRIVE_ASSISTANT", "Error occurred while getting trip cursor.", e);
			cursor = null;
		}
		return cursor;
	}

	@Override
	protected final void onReset() {
		if (tripStore != null) {
			tripStore.close();
			tripStore = null;
		}
		super.onReset();
	}
}
