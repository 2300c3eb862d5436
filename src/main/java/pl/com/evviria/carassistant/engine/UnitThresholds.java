package pl.com.evviria.carassistant.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map.Entry;
import java.util.NavigableMap;

/** Class responsible for resolving integer values from values according to threshold table. */
public final class UnitThresholds {
	private NavigableMap<Float, Integer> thresholds;

	public static UnitThresholds create(Context context) {
		ThresholdTableSource source = null;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing preference counts as "1".
		String paramUnit = prefs.getString("setting_general_unit", "1");
		// "1" selects SpeedColorScheme. Any other value selects SpeedColorSchemeAlt.
		if (paramUnit.equals("1")) {
			source = new SpeedColorScheme();
		} else {
			source = new SpeedColorSchemeAlt();
		}
		return new UnitThresholds(source.getThresholds(context));
	}
	
	private UnitThresholds(NavigableMap<Float, Integer> thresholds) {
		this.thresholds = thresholds;
	}
	
	/**
	 * Gets a matching integer value for a value by using threshold
	 * triggers.
	 *
	 * @param value
	 *            value to be resolved from
	 * @return matching integer
	 */
	public int lookupValue(float value) {
		// Takes the entry with the smallest key not below value. With keys 30 and 50, a value of
		// 40 maps to the entry for 50.
		Entry<Float, Integer> e = thresholds.ceilingEntry(value);
		return e.getValue();
	}

}
