/*
 * Shows the stored details of one trip, taken from the parent detail fragment: times, distance,
 * speeds, size, editable notes and a keep flag. Start and target addresses are shown at once when
 * the trip has them; otherwise a background geocoding task is started. When the view is destroyed,
 * notes and the keep flag are copied back into the trip, and it is saved in the background if
 * dirty. While the view exists it is also registered with TripEventRegistry, and a delete tick
 * marks the trip as deleting.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.location.Geocoder;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.TickListener;
import pl.com.evviria.carassistant.engine.TripActionType;
import pl.com.evviria.carassistant.engine.TripEventRegistry;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripStatus;
import pl.com.evviria.carassistant.util.Formatter;
import pl.com.evviria.carassistant.util.ui.TitleResProvider;

public class TripSummaryFragment extends AbstractTripDetailFragment implements TickListener,
        TitleResProvider {

    /**
     * Set in onCreateView and used again by showAddresses, onDestroyView and onTick.
     */
    Trip trip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_trip_view_summary, container, false);
        // Registered here and removed in onDestroyView, so ticks arrive only while the view
        // exists.
        TripEventRegistry.addListener(this);
        // The end time is start plus the duration in ms. The average speed is distance over
        // duration/1000, for example 1200 over 120000 ms gives 10 per second; a zero duration
        // makes this double division Infinity, or NaN when the distance is also zero.
        trip = getTrip();

        ((TextView)rootView.findViewById(R.id.textViewTripId)).setText(
                Formatter.formatTripTitle(trip));

        ((TextView)rootView.findViewById(R.id.textViewTripStartDate)).setText(
                Formatter.formatDateTime(trip.getStart()));

        ((TextView)rootView.findViewById(R.id.textViewTripEndDate)).setText(
                Formatter.formatDateTime(
                        new Date(trip.getStart().getTime() + trip.getDuration()))
        );

        ((TextView)rootView.findViewById(R.id.textViewTripDistance)).setText(
                Formatter.formatDistance(trip.getDistance())
        );

        ((TextView)rootView.findViewById(R.id.textViewTripDuration)).setText(
                Formatter.formatTime(trip.getDuration())
        );

        ((TextView)rootView.findViewById(R.id.TextViewAverageSpeed)).setText(
                Formatter.formatSpeed(trip.getDistance() / (trip.getDuration() / 1000d))
        );

        ((TextView)rootView.findViewById(R.id.textViewMaximumSpeed)).setText(
                Formatter.formatSpeed(trip.getMaxSpeed())
        );

        ((TextView)rootView.findViewById(R.id.TextViewTripSize)).setText(
                Html.fromHtml(String.format(getString(R.string.text_trip_size),
                        Formatter.formatFileSize(trip.getSize())))
        );

        final EditText notesField = ((EditText)rootView.findViewById(R.id.editTextNotes));
        // A null note is shown as an empty field.
        notesField.setText(trip.getNotes() != null ? trip.getNotes() : "");
        notesField.setSelected(false);

        ((CheckBox)rootView.findViewById(R.id.checkBoxKeepTrip)).setChecked(trip.isKeep());
        // The keep checkbox is offered only for trips with video.
        rootView.findViewById(R.id.checkBoxKeepTrip).setVisibility(
                trip.hasVideo() ? View.VISIBLE : View.GONE);

        // The geocoding task gets this fragment and the root view; when addresses are already
        // stored they are shown at once.
        if (!trip.hasAddresses()) {
            new GeocodeTripSummaryTask(this, getActivity(), trip,
                    new Geocoder(getActivity(), Locale.getDefault()), rootView).execute();
        } else {
            showAddresses(rootView);
        }

        return rootView;
    }

    void showAddresses(View rootView) {

        // Hides both address progress bars and shows the formatted start and target addresses in
        // their place.
        final TextView fromAddressView = ((TextView) rootView.findViewById(R.id.textViewFromAddress));
        final TextView toAddressView = ((TextView)rootView.findViewById(R.id.textViewToAddress));

        final ProgressBar fromProgress =
                ((ProgressBar)rootView.findViewById(R.id.progressBarFromAddress));

        final ProgressBar toProgress =
                ((ProgressBar)rootView.findViewById(R.id.progressBarToAddress));

        fromAddressView.setText(Formatter.formatAddress(trip.getStartAddress()));
        fromAddressView.setVisibility(View.VISIBLE);

        toAddressView.setText(Formatter.formatAddress(trip.getTargetAddress()));
        toAddressView.setVisibility(View.VISIBLE);

        fromProgress.setVisibility(View.GONE);
        toProgress.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Notes and the keep flag are read from the views before super.onDestroyView, while
        // getView still returns them.
        TripEventRegistry.removeListener(this);
        // Retain notes and keep flag
        trip.setNotes(((EditText)getView().findViewById(R.id.editTextNotes))
                .getText().toString());

        trip.setKeep(((CheckBox) getView().findViewById(R.id.checkBoxKeepTrip)).isChecked());

        // Only a dirty trip is written back, in the background by TripSummaryTask.
        if (trip.isDirty()) {
            new TripSummaryTask(this, getActivity(), trip).execute();
        }

        super.onDestroyView();
    }

    @Override
    public final void onTick(int operation) {
        // Only the delete operation has an effect: it marks the trip as deleting.
        if (operation == TripActionType.DELETE) {
            trip.setStatus(TripStatus.DELETING);
        }
    }

    @Override
    public final int getTitleResId() {
        return R.string.title_section_trip_summary;
    }
}
