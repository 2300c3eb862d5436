/*
 * Shows one tag of a trip, with both the trip and the tag read from the host activity's intent
 * extras. It shows the tag's time, its speed and geocoded address when it has a location, and its
 * photo when one exists, and hides the sections that have no data. The address lookup and photo
 * clicks go to TagGeocodeTask and TagClickListener, which are each given this fragment.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.sql.Date;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;
import pl.com.evviria.carassistant.util.AppUtils;
import pl.com.evviria.carassistant.util.Formatter;
import pl.com.evviria.carassistant.util.VideoThumbs;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class TagFragment extends RoboFragment {

	@InjectView(R.id.linearLayoutSpeed)
	private View speedSection;

	@InjectView(R.id.linearLayoutLocation)
	private View locationSection;

	@InjectView(R.id.textViewTagSpeed)
	private TextView textViewTagSpeed;

	@InjectView(R.id.textViewTagTime)
	private TextView textViewTagTime;

	/**
	 * Package-visible, like tag, trip and the progress bar, so other classes in this package that
	 * hold the fragment can reach these fields.
	 */
	@InjectView(R.id.textViewTagAddress)
	TextView textViewTagAddress;

	Tag tag;

	Trip trip;

	@InjectView(R.id.imageViewTagPhoto)
	private ImageView imageViewTagPhoto;

	@InjectView(R.id.progressBarTagAddress)
	ProgressBar progressBarTagAddress;

	/**
	 * Shared by all instances: loaded images fade in over 500 milliseconds.
	 */
	private final static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.displayer(new FadeInBitmapDisplayer(500)).build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tag_view_summary, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both extras must be present, because tag is dereferenced just below without a null
		// check.
		trip = getActivity().getIntent().getParcelableExtra("tripData");
		tag = getActivity().getIntent().getParcelableExtra("tripLogData");
		textViewTagTime.setText(Formatter.formatDateTime(new Date(tag
				.getTime())));
		// Without a location there is no speed or address, so both sections are hidden and no
		// geocoding task starts.
		if (tag.getLocation() != null) {
			textViewTagSpeed.setText(Formatter.formatSpeed(tag
					.getLocation().getSpeed()));
			Geocoder geocoder = new Geocoder(getActivity());
			new TagGeocodeTask(this, getActivity(), geocoder).execute();
		} else {
			locationSection.setVisibility(View.GONE);
			speedSection.setVisibility(View.GONE);
		}

		// A null URL means this tag has no photo, so the image view is set to GONE and gets no
		// click listener.
		String imageUrl = VideoThumbs.getTagImageUrl(trip, tag);
		if (imageUrl != null) {
			ImageLoader.getInstance().displayImage(imageUrl, imageViewTagPhoto,
					displayOptions);
			imageViewTagPhoto.setOnClickListener(TagClickListener.create(this));
		} else {
			imageViewTagPhoto.setVisibility(View.GONE);
		}
	}

	final void onViewClicked() {
		openTagPhoto(this);
	}

	// Opens the tag's photo in an external image viewer.
	static void openTagPhoto(TagFragment fragment) {
		// The file comes from storage for this trip and tag, and is passed with an image MIME type
		// and the standard view action, so any app that can view images can handle it.
		AppUtils.openFileWithAction(fragment.getActivity(), VideoStorage.getInstance()
				.getTagFile(fragment.trip, fragment.tag), "image/*",
				"android.intent.action.VIEW");
	}

}
