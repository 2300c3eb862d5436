/*
 * Builds a fresh sorted map from speed thresholds to colours, with each colour resolved from the
 * given context's resources.
 */
package pl.com.evviria.carassistant.engine;

import android.content.Context;

import java.util.NavigableMap;
import java.util.TreeMap;

import pl.com.evviria.carassistant.R;

public final class SpeedColorScheme implements ThresholdTableSource {

    public SpeedColorScheme() {
    }

    @Override
    public final NavigableMap<Float, Integer> getThresholds(Context context) {
        NavigableMap<Float, Integer> colorMap = new TreeMap<Float, Integer>();

        // Keys are ascending upper bounds. The Float.MAX_VALUE entry means every finite value has
        // a key at or above it, so it always falls into some band.
        colorMap.put(2.777778F, context.getResources().getColor(R.color.Brown));
        colorMap.put(5.555556F, context.getResources().getColor(R.color.Red));
        colorMap.put(11.111112F, context.getResources().getColor(R.color.OrangeRed));
        colorMap.put(16.666668F, context.getResources().getColor(R.color.YellowGreen));
        colorMap.put(27.777779F, context.getResources().getColor(R.color.Green));
        colorMap.put(Float.MAX_VALUE, context.getResources().getColor(R.color.DarkGreen));

        return colorMap;
    }
}
