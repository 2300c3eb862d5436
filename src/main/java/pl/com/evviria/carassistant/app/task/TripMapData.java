/*
 * Mutable holder for what TripDistanceTask produces for a map: marker and polyline options, a
 * camera update, and a lookup from tag marker position back to its Tag.
 */
package pl.com.evviria.carassistant.app.task;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.evviria.carassistant.engine.model.Tag;

public final class TripMapData {
	public List<MarkerOptions> markers 	= new ArrayList<MarkerOptions>();
	public Map<LatLng, Tag> markerByPosition = new HashMap<LatLng, Tag>();
	public List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	public CameraUpdate camera;
}
