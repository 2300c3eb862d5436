/*
 * Shared, stateless dialog button listener that dismisses its dialog whatever button was pressed;
 * getInstance hands one instance to every caller.
 */
package pl.com.evviria.carassistant.engine;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	private static final DismissClickListener INSTANCE = new DismissClickListener();

	private DismissClickListener() {
	}

	public static DialogInterface.OnClickListener getInstance() {
		return INSTANCE;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
