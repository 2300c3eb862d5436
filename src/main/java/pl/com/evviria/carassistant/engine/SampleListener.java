package pl.com.evviria.carassistant.engine;

import android.content.Context;

import pl.com.evviria.carassistant.engine.model.Tag;

/**
 * Interface of event handlers notified about sample arrivals.
 */
public interface SampleListener {
	/**
	 * Method invoked for every processed sample.
	 *
     * @param context service system context
	 * @param sample
	 *            trip log data
	 */
	void onSample(Context context, Tag sample);
}
