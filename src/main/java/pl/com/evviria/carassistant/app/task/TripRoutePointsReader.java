/*
 * Walks a trip's logged rows and appends each usable point to a polyline whose colour comes from
 * the average speed of recent samples. Rows without a location are skipped. A new segment starts
 * after a few samples and begins at the previous segment's last point, so the line stays
 * continuous. Tag rows also get an orange marker registered in mapData. Everything is written into
 * the collections passed in, which TripDistanceTask owns.
 */
package pl.com.evviria.carassistant.app.task;

import android.database.Cursor;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Date;
import java.util.List;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.UnitThresholds;
import pl.com.evviria.carassistant.engine.db.CursorIterator;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.TripDataBuffer;
import pl.com.evviria.carassistant.util.Formatter;

/**
 * Turns the logged route points of a trip into speed-coloured polylines and tag markers.
 */
final class TripRoutePointsReader extends CursorIterator {
	final TripDistanceTask owner;
	final TripDataBuffer tripStats;
	final LatLngBounds.Builder bounds;
	final List<PolylineOptions> polylines;
	final UnitThresholds colors;
	final TripMapData mapData;
	
	TripRoutePointsReader(TripDistanceTask owner, Cursor cursor, TripDataBuffer tripStats, final LatLngBounds.Builder bounds,
			final List<PolylineOptions> polylines, final UnitThresholds colors, final TripMapData mapData) {
		super(cursor);
		this.owner = owner; this.tripStats = tripStats; this.bounds = bounds; this.polylines = polylines; this.colors = colors;
		this.mapData = mapData;
	}

	@Override
	public final void handleRow(Tag tag) {
		
        // stop() does not return from this method, so the current row is still processed.
        if (owner.isCancelled()) {
			stop();
		}

		final Location location = tag.getLocation();
		if (location != null &&
				(owner.lastLocation == null || location.getLatitude() != owner.lastLocation.getLatitude() && location.getLongitude() != owner.lastLocation.getLongitude())) {
			final LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
			
			tripStats.addSample(location.getSpeed());
			bounds.include(point);
			
			// build polylines
			PolylineOptions currentPolyline;
			// The first point always starts a polyline, coloured by its own speed. Samples 2 and 3
			// extend it. The fourth sample, with the count above 3, starts a new polyline coloured
			// by the average of those four and resets the stats.
			if (!polylines.isEmpty() && tripStats.getSampleCount() <= 3) {
				currentPolyline = polylines.get(polylines.size() - 1);
			} else {
				currentPolyline = new PolylineOptions().geodesic(true).width(15);
				final float avgSpeed = tripStats.getAverageSpeed();
				
				currentPolyline.color(colors.lookupValue(avgSpeed));
				if (tripStats.getSampleCount() > 3) {
					tripStats.reset();
				}
				// A fresh PolylineOptions has no points, so the previous segment's last point is
				// copied in to join the two segments.
				if (currentPolyline.getPoints().isEmpty() && !polylines.isEmpty()) {
					final List<LatLng> prevPoints = polylines.get(polylines.size() - 1).getPoints();
					if (!prevPoints.isEmpty()) {
						currentPolyline.add(prevPoints.get(prevPoints.size() - 1));
					}	
				}
				polylines.add(currentPolyline);
			}
			currentPolyline.add(point);

			if (tag.isTag()) {
				MarkerOptions tagMarker = new MarkerOptions();
				tagMarker.title(owner.getContext().getString(R.string.trip_tag_location));
				tagMarker.snippet(String.format(owner.getContext().getString(R.string.trip_tag_location_snippet_format),
						Formatter.formatDate(new Date(tag.getTime()))));
				tagMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_orange));
				// markerByPosition maps this LatLng back to the Tag; LatLng compares by value, so
				// two tags at the same coordinates keep only the later entry.
				tagMarker.position(new LatLng(tag.getLocation().getLatitude(), tag.getLocation().getLongitude()));
				mapData.markers.add(tagMarker);
				mapData.markerByPosition.put(tagMarker.getPosition(), tag);
			}

			// Only kept points update lastLocation, so the repeat check always compares against
			// the last drawn point.
			owner.lastLocation = location;
		}
	}
}
