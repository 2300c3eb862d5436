/*
 * Turns the trip cursor into a sectioned list, with a month-and-year header before each new month
 * and a row layout chosen by trip status. buildSections walks the cursor once to place the
 * headers. getItemViewType and newView pick the in-progress, corrupted or normal layout from the
 * status column, and bindView fills the row's details and sets the selection background during
 * multi-select. A RECORDING row seen while TripLoggerService is not running is shown with the
 * corrupted layout, and a MarkTripCorruptedTask is started for that trip. Text filtering goes
 * through TripListFilter.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.TripLoggerService;
import pl.com.evviria.carassistant.engine.db.CursorReader;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripStatus;
import pl.com.evviria.carassistant.util.AppUtils;
import pl.com.evviria.carassistant.util.Formatter;
import pl.com.evviria.carassistant.util.VideoThumbs;
import pl.com.evviria.carassistant.util.ui.SectionedCursorAdapter;

final class TripListAdapter extends SectionedCursorAdapter {

    /**
     * Reference to parent fragment.
     */
    final TripListFragment listFragment;

    /**
     * Constructs new list adapter.
     *
     * @param fragment parent fragment.
     */
    TripListAdapter(final TripListFragment fragment, final Activity activity) {
        super(activity);
        this.listFragment = fragment;
    }

    @Override
    protected final SortedMap<Integer, Object> buildSections(final Cursor cursor) {

        // Keys are list positions that already count the earlier headers, so each header shifts
        // the rows after it down by one.
        final TreeMap<Integer, Object> result = new TreeMap<Integer, Object>();
        int sections = 0;
        // Reads from the cursor's current position onward. For rows in January, January and
        // February, headers go at 0 and 3, because the February row with index 2 is placed at 2
        // plus the one header before it.
        for(int i = 0;cursor.moveToNext();i++){
            // The _id value is treated as an epoch time in milliseconds, and the header label is
            // taken from that time's month and year.
            final String section = Formatter.formatMonthYear(new Date(CursorReader.getColumnValue("_id", cursor,
                    Long.class)));
            // containsValue searches all headers added so far, so a month that comes back after
            // another month does not get a second header.
            if(!result.containsValue(section)){
                result.put(i+ sections, section);
                sections++;
            }
        }
        return result;
    }

    @Override
    public final int getViewTypeCount() {
        return super.getViewTypeCount() + 2;
    }

    @Override
    public final int getItemViewType(final int position) {

        // Section headers keep type 0. Trip rows get 1 for RECORDING, 2 for CORRUPTED and 3 for
        // any other status, the same status split that newView uses.
        int type = 0;
        if(!isSectionPosition(position)){ /* trip row. */

            final TripStatus status = CursorReader.getColumnValue("status", (Cursor) getItem(position),
                    TripStatus.class);
            switch (status) {
                case RECORDING:
                    type = 1;
                    break;

                case CORRUPTED:
                    type = 2;
                    break;

                default:
                    type = 3;
                    break;
            }
        }

        return type;
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {

        final Trip trip = CursorReader.toTrip(cursor);
        // Only statuses other than RECORDING, CORRUPTED and FINISHED get duration, thumbnail,
        // distance, size and addresses. Rows with those three statuses get only the name and the
        // selection background set below.
        switch (trip.getStatus()) {

            case RECORDING:
            case CORRUPTED:
            case FINISHED:
                break;

            default:
                ((TextView) view.findViewById(R.id.textViewTripDuration)).setText(Formatter.formatTime(trip.getDuration()));

                final File thumbFile = VideoThumbs.getThumbFile(trip); /* get thumb file based on trip */
                final ImageLoader loader = ImageLoader.getInstance(); /* load thumbnail of the trip
                            or - if thumbnail doesn't exists yet - the generic video icon.  */
                loader.displayImage(thumbFile.exists() ? ("file://" + thumbFile.getAbsolutePath()) :
                        "drawable://" + R.drawable.ic_video_generic, ((ImageView) view.findViewById(R.id.imageViewVideoThumb)),
                        listFragment.imageOptions);

                ((TextView) view.findViewById(R.id.textViewTripDistance)).setText(Formatter.formatDistance(
                        trip.getDistance()));

                ((TextView) view.findViewById(R.id.textViewTripSize)).setText(Formatter.formatFileSize(trip.getSize()));

                ((TextView) view.findViewById(R.id.textViewAddressDirections)).setText(Formatter.formatAddressRange(
                        trip.getStartAddress(), trip.getTargetAddress()));
                break;
        }

        /* if list is in choice mode, set the list selector. */
        if (listFragment.getListView().getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE_MODAL) {
            // The view's tag is cast to Integer and used as the list position to look up, so a
            // view without an Integer tag fails here.
            if (listFragment.getListView().getCheckedItemPositions().get(((Integer) view.getTag()))) {
                view.setBackgroundResource(R.drawable.list_selector);
            }
            else {
                view.setBackgroundColor(listFragment.getResources().getColor(R.color.content_background));
            }
        }

        ((TextView)view.findViewById(R.id.textViewTripName)).setText(Formatter.formatDateTime(trip.getStart()
        ));
    }

    @Override
    public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

        // The layout is chosen from the status column of the cursor's current row, before any view
        // exists.
        final TripStatus status = CursorReader.getColumnValue("status", cursor, TripStatus.class);
        View view = null;
        switch (status) {
            case RECORDING:
                /* if recording is finished, but the trip record in database is still marked as RECORDING */
                if (!AppUtils.isServiceRunning(listFragment.getActivity(), TripLoggerService.class)) {
                    // The corrupted layout is inflated right after the task is started, without
                    // waiting for the task to finish.
                    new MarkTripCorruptedTask(this, listFragment.getActivity(), CursorReader.getColumnValue("_id",
                            cursor, Long.class)
                    ).execute(); /* mark trip as corrupted. */
                    view = getInflater().inflate(R.layout.trip_corrupted_list_row, parent, false);
                }
                else {
                    view = getInflater().inflate(R.layout.trip_in_progress_list_row, parent, false);
                }
                break;

            case CORRUPTED:
                view = getInflater().inflate(R.layout.trip_corrupted_list_row, parent, false);
                break;

            default:
                view = getInflater().inflate(R.layout.trip_list_row, parent, false);
                break;
        }

        return view;
    }

    @Override
    protected final void bindSectionView(View sectionView, Object section) {
        ((TextView) sectionView.findViewById(R.id.list_item_section_text)).setText((String)section);
    }

    @Override
    protected final View createSectionView() {
        // Inflated with a null parent, so the layout parameters on the section layout's root are
        // not applied.
        return listFragment.getActivity().getLayoutInflater().inflate(R.layout.trip_list_section, null);
    }

    @Override
    public final boolean isEnabled(final int position) {

        // Headers are rejected here, so the status lookup below only runs for trip rows.
        if(isSectionPosition(position)){
            return false;
        }

        TripStatus status = CursorReader.getColumnValue("status", (Cursor) getItem(position), TripStatus.class);
        if (status == TripStatus.RECORDING) { /* don't allow for currently recording trip to be selected */
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public final Filter getFilter() {
        // Each call makes a new filter bound to this adapter.
        return new TripListFilter(this);
    }
}
