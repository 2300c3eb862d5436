/*
 * Prepares process-wide helpers at startup and reacts to crash-reporting callbacks. onCreate
 * initializes the image loader, formatters, animations and video storage, then records the version
 * and debug state in AppFlags for other code to read. Only non-debug builds register with Mint, so
 * lastBreath runs on a crash there: it stops the trip logging service and shows a toast.
 */
package pl.com.evviria.carassistant.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.splunk.mint.DataSaverResponse;
import com.splunk.mint.Mint;
import com.splunk.mint.MintCallback;
import com.splunk.mint.NetSenderResponse;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.TripLoggerService;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;
import pl.com.evviria.carassistant.flags.AppFlags;
import pl.com.evviria.carassistant.util.AppUtils;
import pl.com.evviria.carassistant.util.Formatter;
import pl.com.evviria.carassistant.util.ui.Animations;

public class CarAssistantApplication extends Application implements MintCallback {

	@Override
	public void onCreate() {
		super.onCreate();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();

	    ImageLoader.getInstance().init(config);
		
		Formatter.initFormats(this);
		Animations.loadAnimations(this);
		VideoStorage.getInstance().initialize(this);
		
		AppFlags.appVersion = AppUtils.getAppVersion(this);
		
		// FLAG_DEBUGGABLE is a single bit of the flags mask; any nonzero AND result means the bit
		// is set, so debuggable becomes true.
		AppFlags.debuggable = ( 0 !=
				( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
		
		// crash reporting callbacks only for release builds
		if(!AppFlags.debuggable){
			Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
			// With no Google account the identifier is left unset; otherwise the first account's
			// name is used.
			if(accounts.length > 0){
				Mint.setUserIdentifier(accounts[0].name);
			}
			
			Mint.setMintCallback(this);
		}
	}
	
	@Override
	public void lastBreath(Exception e) {
		Log.i("DRIVE_ASSISTANT", "Last breath :(");
		// Stopping the service ends any trip logging still running when the crash is reported.
		stopService(new Intent(this, TripLoggerService.class));
    	
    	Toast.makeText(this, getResources().getString(R.string.crash_toast_text), Toast.LENGTH_LONG).show();
	}

	/**
	 * Required by MintCallback; both responses are ignored.
	 */
	@Override
	public void netSenderResponse(NetSenderResponse response) {
	}

	@Override
	public void dataSaverResponse(DataSaverResponse response) {
	}
}
