/*
 * Base for trip detail fragments. The trip comes from the host activity when it is a
 * TripDataProvider, and otherwise from the "tripData" extra of the activity's intent.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import roboguice.fragment.RoboFragment;

import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripDataProvider;

public class AbstractTripDetailFragment extends RoboFragment {
	
	/**
	 * The fragment must be attached, because getActivity() is null otherwise.
	 */
	protected final Trip getTrip() {
        if(getActivity() instanceof TripDataProvider){
            return ((TripDataProvider)getActivity()).getTrip();
        } else {
            return getActivity().getIntent().getParcelableExtra("tripData");
        }
	}

}
