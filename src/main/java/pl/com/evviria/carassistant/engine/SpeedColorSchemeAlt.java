/*
 * Builds the same threshold table as SpeedColorScheme, except that the fourth band uses Yellow
 * instead of YellowGreen; a new map is created on each call.
 */
package pl.com.evviria.carassistant.engine;

import android.content.Context;

import java.util.NavigableMap;
import java.util.TreeMap;

import pl.com.evviria.carassistant.R;

public final class SpeedColorSchemeAlt implements ThresholdTableSource {

	public SpeedColorSchemeAlt() {
	}

	@Override
	public final NavigableMap<Float, Integer> getThresholds(Context context) {
		NavigableMap<Float, Integer> colorMap = new TreeMap<Float, Integer>();
		colorMap.put(2.777778F, context.getResources().getColor(R.color.Brown));
		colorMap.put(5.555556F, context.getResources().getColor(R.color.Red));
		colorMap.put(11.111112F, context.getResources().getColor(R.color.OrangeRed));
		colorMap.put(16.666668F, context.getResources().getColor(R.color.Yellow));
		colorMap.put(27.777779F, context.getResources().getColor(R.color.Green));
		// Float.MAX_VALUE closes the table, so any finite value has a key at or above it.
		colorMap.put(Float.MAX_VALUE, context.getResources().getColor(R.color.DarkGreen));

		return colorMap;
	}
}
