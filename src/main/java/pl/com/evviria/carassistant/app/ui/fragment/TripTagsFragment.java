/*
 * Shows a trip's tagged entries in a grid when it has tags, reading them with a TripLogReader and
 * binding them through TagGridAdapter. A click listener is attached for item taps. Trips without
 * tags get the grid hidden.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.TripLogReader;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.util.ui.TagGridAdapter;
import pl.com.evviria.carassistant.util.ui.TitleResProvider;

public class TripTagsFragment extends AbstractTripDetailFragment implements TitleResProvider {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_trip_view_tags, container, false);
        final Trip trip = getTrip();

        final GridView viewTagsGrid = ((GridView) rootView.findViewById(R.id.gridViewTags));

        if (trip.hasTags()) {
            // The reader is closed in the finally block, even if reading or adapter setup throws.
            final TripLogReader reader = new TripLogReader(trip, getActivity());
            try {
                final List<Tag> tags = reader.readAllTagged();

                viewTagsGrid.setHorizontalScrollBarEnabled(true);

                TagGridAdapter adapter = new TagGridAdapter(getActivity(), trip, tags);
                viewTagsGrid.setAdapter(adapter);
                // The click listener receives this fragment, the grid and the trip.
                viewTagsGrid.setOnItemClickListener(new TripTagItemClickListener(this, viewTagsGrid, trip));

            } finally {
                reader.close();
            }
        } else {
            // Without tags the grid is hidden and no reader is opened.
            viewTagsGrid.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public final int getTitleResId() {
        return R.string.title_section_trip_tags;
    }
}
