/*
 * Stops the trip logging service whenever a broadcast arrives while it is running. The intent is
 * never read, so which broadcasts trigger the stop depends only on how the receiver is registered.
 */
package pl.com.evviria.carassistant.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import pl.com.evviria.carassistant.engine.TripLoggerService;
import pl.com.evviria.carassistant.util.AppUtils;

public class BatteryLevelReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppUtils.isServiceRunning(context, TripLoggerService.class)) {
			Log.i("DRIVE_ASSISTANT", "Stopping recording service due to low battery level.");
			context.stopService(new Intent(context, TripLoggerService.class));
		}
	}

}
