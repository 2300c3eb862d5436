/*
 * Shows a trip's tags in a grid, one cell per tag with the tag's time and a thumbnail. getView
 * inflates a cell only when no recycled view is given and sizes it to full width and 400 pixels
 * high. It writes the time through Formatter.formatDate, so Formatter.initFormats must have run.
 * It then asks the shared ImageLoader to load the image at VideoThumbs.getTagImageUrl for this
 * trip and tag, with a 500 ms fade-in.
 */
package pl.com.evviria.carassistant.util.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Date;
import java.util.List;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.util.Formatter;
import pl.com.evviria.carassistant.util.VideoThumbs;

public final class TagGridAdapter extends BaseAdapter {
	private Context context;
    private Trip trip;
	private List<Tag> tags;
	private DisplayImageOptions imageOptions;


	public TagGridAdapter(Context context, Trip trip, List<Tag> tags) {
		this.context = context;
        this.trip = trip;
		this.tags = tags;

        imageOptions = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
	}

	@Override
	public final int getCount() { return tags.size();}

	@Override
	public final Object getItem(int position) { return tags.get(position);}

	/**
	 * The tag time is the id, so two tags with the same time share an id.
	 */
	@Override
	public final long getItemId(int position) {	return tags.get(position).getTime(); }

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		Tag tag = tags.get(position);

		View row = convertView;
		if (row == null) {
			// Inflated without a parent, so the root's layout parameters from the XML are not
			// applied; that is why explicit grid parameters follow.
			row = LayoutInflater.from(context).inflate(R.layout.tag_grid_row, null);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 400);
            row.setLayoutParams(lp);
		}

		TextView labelView = (TextView)row.findViewById(R.id.textViewTagTime);
        ImageView thumbView = (ImageView)row.findViewById(R.id.imageViewTagThumb);

        // The tag time is taken as milliseconds.
        labelView.setText(Formatter.formatDate(new Date(tag.getTime())));
        ImageLoader.getInstance().displayImage(VideoThumbs.getTagImageUrl(trip, tag), thumbView, imageOptions);

		return row;
	}
}
