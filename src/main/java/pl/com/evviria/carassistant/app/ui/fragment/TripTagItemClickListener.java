/*
 * Opens the tag view activity for a tapped grid cell, passing the whole trip and the tapped tag as
 * parcelables.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import pl.com.evviria.carassistant.app.CarAssistantTagViewActivity;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.Trip;

final class TripTagItemClickListener implements AdapterView.OnItemClickListener {
	final TripTagsFragment fragment;
	final GridView grid;
	final Trip trip;

	TripTagItemClickListener(final TripTagsFragment fragment, final GridView grid, final Trip trip) {
		this.fragment = fragment;
		this.grid = grid;
		this.trip = trip;
	}

	@Override
	public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long l) {
		final Tag tag;
		Intent tagIntent;
		Bundle tagParams;

		// The tag is read from the stored grid's adapter at the tapped position, not from the
		// adapterView argument.
		tag = (Tag) grid.getAdapter().getItem(position);
		tagIntent = new Intent(fragment.getActivity(), CarAssistantTagViewActivity.class);
		tagParams = new Bundle();
		// The keys tripData and tripLogData carry the trip and the tag in the extras bundle.
		tagParams.putParcelable("tripData", trip);
		tagParams.putParcelable("tripLogData", tag);
		tagIntent.putExtras(tagParams);
		fragment.startActivity(tagIntent);
	}
}
