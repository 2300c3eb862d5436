package pl.com.evviria.carassistant.util.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import pl.com.evviria.carassistant.R;

/**
 * Recolours the platform dialog title divider, found by resource name at show time. A dialog
 * without one is left as it is.
 */
public final class TitleDividerListener implements DialogInterface.OnShowListener {
	private Context context;

	public TitleDividerListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onShow(DialogInterface dialog)
	{
		Dialog d = (Dialog)dialog;

		View dividerLayout = d.findViewById(
				d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));

		if (dividerLayout != null) {
			dividerLayout.setBackgroundColor(context.getResources().getColor(R.color.pressed_darkred));
		}
	}
}
