/*
 * Hosts the main three-page screen for trip recording, the trip list and settings. onCreate starts
 * a Mint session and binds the shared SensorLocationMonitor to this activity. onDestroy stops that
 * monitor and closes the session; if TripLoggerService is not running, it also copies the trip
 * database files to backups. While that service runs, Back goes to the home screen instead of
 * finishing. onResume rechecks Google Play services every time the screen returns.
 */
package pl.com.evviria.carassistant.app;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.app.base.BaseTripsViewPagerActivity;
import pl.com.evviria.carassistant.app.ui.dialog.AboutDialog;
import pl.com.evviria.carassistant.app.ui.fragment.SettingsFragment;
import pl.com.evviria.carassistant.app.ui.fragment.TripListFragment;
import pl.com.evviria.carassistant.app.ui.fragment.TripRecordFragment;
import pl.com.evviria.carassistant.engine.SensorLocationMonitor;
import pl.com.evviria.carassistant.engine.TripLoggerService;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;
import pl.com.evviria.carassistant.util.AppUtils;
import pl.com.evviria.carassistant.util.Logger;

public class CarAssistantMainActivity extends BaseTripsViewPagerActivity {
	
	/**
	 * This holds the shared monitor instance; other screens reach it through getEngine.
	 */
	private SensorLocationMonitor engine;
	
	public CarAssistantMainActivity() {
		super(R.layout.activity_assistant_main);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        
        // setContext ties the singleton to this activity, and onDestroy stops it again.
        this.engine = SensorLocationMonitor.getInstance();
        this.engine.setContext(this);
    }
	
	@Override
	protected void onResume() {
	    super.onResume();

	    int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

	    // A recoverable error shows the platform dialog with request code 1001; any other error
	    // shows a toast and closes the activity.
	    if (errorCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
	        	Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
	                    this,
	                    1001);
	        	errorDialog.show();
	        } else {
	            Toast.makeText(this,
	                "This device is not supported.",
	                Toast.LENGTH_LONG).show();
	            finish();
	        }
	    }
	}
	
	@Override
	protected void onDestroy() {
		this.engine.stop();
		// The backup is skipped while TripLoggerService is running. If the first copy throws, the
		// journal copy is not attempted; a missing file only logs a warning, and other IO errors
		// are logged as errors.
		if(!AppUtils.isServiceRunning(this, TripLoggerService.class)){
			// no tracking - we may backup our db here
			VideoStorage vs = VideoStorage.getInstance();
			
			try {
				VideoStorage.copyFile(new File(vs.getRootDir(), "trips.db"), new File(vs.getRootDir(), "trips.db.backup"));
				VideoStorage.copyFile(new File(vs.getRootDir(), "trips.db-journal"), new File(vs.getRootDir(), "trips.db.-journal.backup"));
			} catch (FileNotFoundException e) {
				Log.w("DRIVE_ASSISTANT", "One of db file was not backuped due to unnexisting file.");
			} catch (IOException e) {
				Logger.logError("DRIVE_ASSISTANT", "Error while backuping main db file.", e);
			}
		}
		Mint.closeSession(this);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Launching the home screen leaves this activity in place rather than finishing it, so
		// onDestroy does not run while logging continues.
		if(AppUtils.isServiceRunning(this, TripLoggerService.class)){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else super.onBackPressed();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.assistant_main, menu);
		
		menu.findItem(R.id.action_settings).setOnMenuItemClickListener(this);
		menu.findItem(R.id.action_report_issue).setOnMenuItemClickListener(this);
		menu.findItem(R.id.action_about).setOnMenuItemClickListener(this);
        return true;
    }
	
	public final SensorLocationMonitor getEngine() {
		return this.engine;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled = false;
		if(item.getItemId() == R.id.action_settings){
			// Index 2 is SettingsFragment in the list built by createFragments, so reordering that
			// list changes which page this opens.
			this.selectPage(2);
			handled = true;
		} else if(item.getItemId() == R.id.action_report_issue){
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_report_issue))));
			handled = true;
		} else if(item.getItemId() == R.id.action_about){
			new AboutDialog(this).show();
			handled = true;
		}
		// Items not matched here return false and are left for other handlers.
		return handled;
	}
	
	@Override
	protected final List<Fragment> createFragments() {
		// The page order sets the indices used by selectPage: 0 is recording, 1 is the trip list,
		// 2 is settings.
		List<Fragment> fl = 
			new ArrayList<Fragment>();
		fl.addAll(Arrays.asList(new Fragment[]{
				new TripRecordFragment(),
				new TripListFragment(),
				new SettingsFragment()}));

		return fl;
	}

}
