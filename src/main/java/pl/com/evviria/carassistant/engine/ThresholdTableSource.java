package pl.com.evviria.carassistant.engine;

import android.content.Context;

import java.util.NavigableMap;

/** Interface implemented by classes that provide different set of threshold values. */
public interface ThresholdTableSource {
	/**
	 * Gets a collection of threshold values.
	 *
     * @param context system context
	 * @return collection of threshold values
	 */
	NavigableMap<Float, Integer> getThresholds(Context context);
}
