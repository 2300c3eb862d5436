package pl.com.evviria.carassistant.engine;

import android.util.Log;

import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.flags.AppFlags;

/** Classifies incoming tags by using acceleration thresholds. */
public final class TagValuationFilter {
	/**
	 * Updated on every call, whether or not the tag was valuable.
	 */
	private Tag lastTag;

	/**
	 * Tests any supplied tag against acceleration and other parameters for
	 * signs of abnormalities deemed as traffic incidents and returns if the tag
	 * is valuable or not.
	 *
	 * @param tag
	 *            tag to test
	 * @return true if any acceleration values go over limit, false if not
	 */
	public boolean isValuable(final Tag tag) {
		boolean valuable = false;

		// Explicit tags are always valuable and skip the threshold checks.
		if (tag.isTag()) {
			valuable = true;

		} else if ((lastTag == null) || (System.currentTimeMillis() - lastTag.getTime() <= 250L)) {
			// thresholds are checked only without a previous tag or when it is recent

			float accX = tag.getAcceleration()[0];
			float accY = tag.getAcceleration()[1];
			float accZ = tag.getAcceleration()[2];

			// X is checked against ±1.5, and Y and Z against ±1.0. All bounds are inclusive.
			if (exceedsHighThreshold(accX) || exceedsMediumThreshold(accY) || exceedsLowThreshold(accZ)) {
				valuable = true;
			}
		}
		
		lastTag = tag;
		
		if (AppFlags.debuggable) {
			Log.v("DRIVE_ASSISTANT", "Tag valuable " + valuable + " for " + tag);
		}
		
		return valuable;
	}

    public static boolean exceedsHighThreshold(final float acc) {
		return acc >= 1.5f || acc <= -1.5f;
	}

    public static boolean exceedsMediumThreshold(final float acc) {
		return acc >= 1.0f || acc <= -1.0f;
	}

    public static boolean exceedsLowThreshold(final float acc) {
		return acc >= 1.0f || acc <= -1.0f;
	}
}
