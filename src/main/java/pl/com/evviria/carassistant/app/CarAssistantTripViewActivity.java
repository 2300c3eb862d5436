package pl.com.evviria.carassistant.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.app.base.BaseTripsViewPagerActivity;
import pl.com.evviria.carassistant.app.ui.fragment.TripMapFragment;
import pl.com.evviria.carassistant.app.ui.fragment.TripSummaryFragment;
import pl.com.evviria.carassistant.app.ui.fragment.TripTagsFragment;
import pl.com.evviria.carassistant.app.ui.fragment.TripVideoFragment;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripDataProvider;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;
import pl.com.evviria.carassistant.util.AppUtils;
import pl.com.evviria.carassistant.util.ui.TitleDividerListener;

/**
 * Shows one trip. Its fragments read the trip through getTrip().
 */
public class CarAssistantTripViewActivity extends BaseTripsViewPagerActivity implements TripDataProvider {

	Trip trip;
	
	public CarAssistantTripViewActivity() {
		super(R.layout.activity_assistant_trip_view);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(this.trip == null){
			this.trip = getIntent().
					getParcelableExtra("tripData");
		}
		// Without a trip, result 500 reports it missing and the activity finishes with no pages.
		if(this.trip == null){
			// no trip passed - report it as not existing
			super.onCreate(savedInstanceState);
			Intent intent = new Intent();
			this.setResult(500, intent);
			finish();
		}else{
			super.onCreate(savedInstanceState);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// This ID represents the Home or Up button. In the case of this
				// activity, the Up button is shown. Use NavUtils to allow users
				// to navigate up one level in the application structure.
				NavUtils.navigateUpFromSameTask(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.trips_context_menu, menu);
        for(int i = 0; i < menu.size(); i++){
        	MenuItem item = menu.getItem(i);
        	// The share item gets a listener only when the trip has videos; otherwise it is
        	// hidden.
        	if(item.getItemId() != R.id.trip_video_share || this.trip.hasVideo()){
        		item.setOnMenuItemClickListener(this);
        	} else {
        		// Hide video share button when no recording was made
        		item.setVisible(false);
        	}
        }
        return true;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Delete asks for confirmation first; the message is formatted for a count of 1 trip.
		if(item.getItemId() == R.id.trip_delete){
			AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_confirm_delete_title)
		            .setIcon(android.R.drawable.ic_menu_delete)
		            .setMessage(String.format(getResources().getString(
		            		R.string.dialog_confirm_delete_message), 1))
		            .setPositiveButton(android.R.string.yes, new DeleteTripListener(this))
		            .setNegativeButton(android.R.string.no, new DismissDialogListener(this))
		            .create();
			alertDialog.setOnShowListener( new TitleDividerListener(this) );
			alertDialog.show();
		} else if(item.getItemId() == R.id.trip_open_folder){
			// open trip folder
			AppUtils.openFile(this, VideoStorage.getInstance().getTripDir(trip));
		} else if(item.getItemId() == R.id.trip_video_share){
			AppUtils.shareVideos(this, VideoStorage.getInstance().listVideos(trip));
		}
		// Always returns false, so the click also reaches onOptionsItemSelected.
		return false;
	}
	
	@Override
	protected final List<Fragment> createFragments() {
		// Summary is always first. Tags, map and video pages are added only when the trip has
		// them, giving 1 to 4 pages.
		List<Fragment> fl = 
			new ArrayList<Fragment>();
		if(this.trip != null){
			fl.add(new TripSummaryFragment());
			if(trip.hasTags())fl.add(new TripTagsFragment());
			if(trip.getStartLocation() != null && trip.getTargetLocation() != null)fl.add(new TripMapFragment());
			if(trip.hasVideo())fl.add(new TripVideoFragment());
		}
		return fl;
	}

	@Override
	public final Trip getTrip() {
		return this.trip;
	}

}
