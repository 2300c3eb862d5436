/*
 * Builds map data for one trip on a background thread: start and end markers, speed-coloured route
 * polylines, tag markers and a camera update framing every included point. buildTripMap makes the
 * two markers and a bounds builder, then hands the trip's logged rows to TripRoutePointsReader,
 * which fills the polylines, bounds, stats and tag markers and shares lastLocation with this task
 * across rows. The log reader is closed in the finally block, and a SQLiteException yields null
 * rather than partial data.
 */
package pl.com.evviria.carassistant.app.task;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.TripLogReader;
import pl.com.evviria.carassistant.engine.UnitThresholds;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripDataBuffer;
import pl.com.evviria.carassistant.util.Formatter;

public class TripDistanceTask extends AbstractTripTask<TripMapData> {
	/**
	 * Last point the reader added to a polyline; package-private so TripRoutePointsReader can read
	 * and update it while skipping repeated coordinates.
	 */
	Location lastLocation;
	
	@Override
	public TripMapData call() {
		return buildTripMap();
	}

	public TripDistanceTask(Context context, Trip trip) {
		super(context, trip);
	}

	private TripMapData buildTripMap() {
		final TripMapData result = new TripMapData();
		
		final TripDataBuffer tripStats = new TripDataBuffer();
		final UnitThresholds colors = UnitThresholds.create(getContext());
		
		TripLogReader logs = null;
		final Trip trip = getTrip();

		Log.d("DRIVE_ASSISTANT", "Calculation trip distance.");
		
		final LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
		
		final MarkerOptions startMarker = new MarkerOptions();
		startMarker.title(getContext().getString(R.string.trip_start_location));
		startMarker.snippet(String.format(getContext().getString(R.string.trip_start_location_snippet_format),
				Formatter.formatAddress(trip.getStartAddress()),
				Formatter.formatDate(trip.getStart())));
		startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_green));
		final LatLng startPos = new LatLng(trip.getStartLocation().getLatitude(), trip.getStartLocation().getLongitude()); 
		startMarker.position(startPos);
		// Start and end go into the bounds before any row, so the camera covers them even when no
		// logged row has a location.
		bounds.include(startPos);
		
		final MarkerOptions endMarker = new MarkerOptions();
		endMarker.title(getContext().getString(R.string.trip_end_location));
		endMarker.snippet(String.format(getContext().getString(R.string.trip_end_location_snippet_format),
                Formatter.formatAddress(trip.getTargetAddress()),
                Formatter.formatDate(new Date(trip.getStart().getTime() + trip.getDuration()))));
		endMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red));
		final LatLng endPos = new LatLng(trip.getTargetLocation().getLatitude(), trip.getTargetLocation().getLongitude()); 
		endMarker.position(endPos);
		bounds.include(endPos);
		
		try {
			logs = new TripLogReader(trip, getContext());
			
			// The reader appends tag markers to result.markers first, so start and end markers
			// come after them in the list.
			new TripRoutePointsReader(this, logs.queryAll(), tripStats, bounds, polylines, colors, result).processRows();
			
			result.markers.add(startMarker);
			result.markers.add(endMarker);
			result.polylines = polylines;
			// 40 is the padding in pixels around the bounds; build() throws on an empty builder,
			// but start and end are always included above.
			result.camera = CameraUpdateFactory.newLatLngBounds(bounds.build(), 40);
		} catch (SQLiteException e) {
			// A database error while reading the logs drops all gathered data and the caller gets
			// null.
			return null;
		} finally {
			if (logs != null) {
				logs.close();
			}
		}
		
		return result;
	}
}
