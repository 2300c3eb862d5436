/*
 * Confirms a trip deletion: it marks the trip as deleting, then finishes the trip view with result
 * 600 and the trip ID for the caller to act on.
 */
package pl.com.evviria.carassistant.app;

import android.content.DialogInterface;
import android.content.Intent;

import pl.com.evviria.carassistant.engine.model.TripStatus;

final class DeleteTripListener implements DialogInterface.OnClickListener {
	
	final CarAssistantTripViewActivity activity;
	
	DeleteTripListener(final CarAssistantTripViewActivity activity){
		this.activity = activity;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	activity.trip.setStatus(TripStatus.DELETING);
        dialog.dismiss();
        Intent intent = new Intent();
		intent.putExtra("tripID", activity.trip.getTripId());
		// Result 600 signals a deletion; the activity itself uses 500 when no trip was passed.
		activity.setResult(600, intent);
		
        activity.finish();
    }
}
