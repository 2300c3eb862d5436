/*
 * Exercises the trips list page. It covers how stored trips are grouped and shown, how the list
 * reacts to registry changes, search, taps, deleting a multi-selection, the rebuild action and
 * results returned from the trip view. Each test first stores trips through AppTest.storeTrip;
 * showTrips then opens the main activity on page 1 and waits for loading to end. Rows are read by
 * building each adapter view, and the database is checked directly through statuses and row. Time
 * passes only through idle and waitFor, so every change made on other threads is waited for.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pl.com.evviria.carassistant.AppTest;
import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.app.CarAssistantTripViewActivity;
import pl.com.evviria.carassistant.engine.TripEventRegistry;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripStatus;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;

public class TripListTest extends AppTest {
    /**
     * NOV_10 falls in the month before DEC_1 and DEC_5, which share one month header.
     */
    private static final long NOV_10 = new GregorianCalendar(2026, 10, 10, 8, 0).getTimeInMillis();
    private static final long DEC_1 = new GregorianCalendar(2026, 11, 1, 8, 0).getTimeInMillis();
    private static final long DEC_5 = new GregorianCalendar(2026, 11, 5, 8, 0).getTimeInMillis();

    private TripListFragment list;

    private void showTrips() throws Exception {
        activity = startMain();
        activity.selectPage(1);
        // The trips list is the second fragment in the manager, matching page 1.
        list = (TripListFragment) activity.getSupportFragmentManager().getFragments().get(1);
        // Loading counts as done when the switcher leaves the loading view or when the error panel
        // shows, so a failing query does not wait out the timeout.
        waitFor(() -> list.mViewSwitcher.getCurrentView().getId() != R.id.list_loading
                || list.mPanelTripListLoadError.getVisibility() == View.VISIBLE);
    }

    /** The list's rows as text: headers as they are, trips by their row layout and name. */
    private List<String> rows() {
        ListAdapter adapter = list.getListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list.getListView());
            TextView header = (TextView) view.findViewById(R.id.list_item_section_text);
            // A section header row holds the header text view. A trip row is labelled saved or
            // other by whether its layout has a duration field, followed by the trip name.
            rows.add(header != null ? header.getText().toString()
                    : (view.findViewById(R.id.textViewTripDuration) != null ? "saved " : "other ")
                    + ((TextView) view.findViewById(R.id.textViewTripName)).getText());
        }
        return rows;
    }

    private int position(Trip trip) {
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            // Rows the adapter reports as disabled are skipped; an enabled row matches when its
            // item id equals the trip's id.
            if (list.getListAdapter().isEnabled(i) && list.getListAdapter().getItemId(i) == trip.getTripId()) {
                return i;
            }
        }
        // When no row matches, the test fails here instead of getting -1.
        throw new AssertionError("no row for " + trip);
    }

    private List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        // Statuses of all trips in id order, read straight from the database, so checks see what
        // was written rather than what the list shows.
        try (SQLiteDatabase db = tripsDb(); Cursor c = db.rawQuery("SELECT status FROM trips ORDER BY _id", null)) {
            while (c.moveToNext()) {
                statuses.add(c.getString(0));
            }
        }
        return statuses;
    }

    @Test
    public void listShowsTripsNewestFirstUnderMonthHeaders() throws Exception {
        // Four trips give six rows: two month headers and four trips, newest first.
        storeTrip(NOV_10, 3, null, TripStatus.NEW);
        storeTrip(DEC_1, 2, null, TripStatus.CORRUPTED);
        storeTrip(DEC_1 + 3600000, 2, null, TripStatus.RECORDING); // left over with no service running
        storeTrip(DEC_5, 4, null, TripStatus.NEW);
        showTrips();
        assertEquals(View.GONE, list.mPanelNoVideo.getVisibility());
        List<String> rows = rows();
        assertEquals(6, rows.size());
        assertEquals("Dec 2026", rows.get(0));
        // Only NEW trips get the saved layout; CORRUPTED and RECORDING trips use the other layout.
        assertTrue(rows.get(1), rows.get(1).startsWith("saved Dec 5, 2026"));
        // The recording trip starts one hour after the corrupted one, so it comes first.
        assertTrue(rows.get(2), rows.get(2).startsWith("other Dec 1, 2026, 9:00"));
        assertTrue(rows.get(3), rows.get(3).startsWith("other Dec 1, 2026, 8:00"));
        assertEquals("Nov 2026", rows.get(4));
        assertTrue(rows.get(5), rows.get(5).startsWith("saved Nov 10, 2026"));
        // The leftover RECORDING status disappears from the database once the app deals with it,
        // so the test waits for that instead of checking at once.
        waitFor(() -> !statuses().contains("RECORDING"));

        View row = list.getListAdapter().getView(1, null, list.getListView());
        // 4 fixes give 40 s, and 111.2 × 3 = 333.6 m, shown as 0.33 km.
        assertEquals("00:00:40", ((TextView) row.findViewById(R.id.textViewTripDuration)).getText().toString());
        assertEquals("0.33 km", ((TextView) row.findViewById(R.id.textViewTripDistance)).getText().toString());
        android.widget.ImageView thumb = (android.widget.ImageView) row.findViewById(R.id.imageViewVideoThumb);
        waitFor(() -> thumb.getDrawable() != null); // the generic video icon, as the trip has no thumbnail
    }

    @Test
    public void emptyListShowsItsPanel() throws Exception {
        showTrips();
        // With no trips stored, the empty panel shows.
        assertEquals(View.VISIBLE, list.mPanelNoVideo.getVisibility());
    }

    @Test
    public void failingQueryShowsTheErrorPanel() throws Exception {
        // A directory at the database path makes opening it fail, which brings up the error panel.
        new File(VideoStorage.getInstance().getRootDir(), "trips.db").mkdirs();
        showTrips();
        assertEquals(View.VISIBLE, list.mPanelTripListLoadError.getVisibility());
        assertEquals("The trips could not be loaded.",
                ((TextView) list.mPanelTripListLoadError.findViewById(R.id.textViewErrorDescription)).getText().toString());
    }

    @Test
    public void listReloadsWhenATripIsSavedOrDeleted() throws Exception {
        storeTrip(NOV_10, 3, null, TripStatus.NEW);
        showTrips();
        // One trip gives two rows, its month header and itself; a trip in another month adds two
        // more.
        assertEquals(2, list.getListAdapter().getCount());
        Trip trip = storeTrip(DEC_5, 3, null, TripStatus.NEW);
        // The list reloads on the registry's change with no action in the UI; deleting the same
        // trip brings it back to two rows.
        waitFor(() -> list.getListAdapter().getCount() == 4);
        TripEventRegistry registry = new TripEventRegistry(app);
        registry.deleteTrips(Collections.singletonList(trip));
        registry.close();
        waitFor(() -> list.getListAdapter().getCount() == 2);
    }

    @Test
    public void searchKeepsTripsWithTheTextInTheirNotes() throws Exception {
        storeTrip(NOV_10, 3, "To Krakow", TripStatus.NEW);
        storeTrip(DEC_5, 3, "Shopping", TripStatus.NEW);
        showTrips();
        // The search item sits in the toolbar that serves as the action bar.
        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        MenuItem search = menu.findItem(R.id.action_search);
        menu.performIdentifierAction(R.id.action_search, 0);
        assertTrue(search.isActionViewExpanded());
        TextView field = (TextView) search.getActionView().findViewById(R.id.search_src_text);
        assertTrue(field.isShown());
        // Matching ignores case: krak finds the trip noted To Krakow, leaving one header and one
        // trip.
        field.setText("krak");
        waitFor(() -> list.getListAdapter().getCount() == 2);
        assertEquals("Nov 2026", rows().get(0));
        // Clearing the text brings back all four rows.
        field.setText("");
        waitFor(() -> list.getListAdapter().getCount() == 4);
    }

    @Test
    public void tapOpensTheTripOrTheCorruptedDialog() throws Exception {
        Trip saved = storeTrip(NOV_10, 3, null, TripStatus.NEW);
        Trip corrupted = storeTrip(DEC_5, 3, null, TripStatus.CORRUPTED);
        showTrips();

        // performItemClick passes the row's position, with the trip id as the row id.
        list.getListView().performItemClick(null, position(saved), saved.getTripId());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarAssistantTripViewActivity.class.getName(), open.getComponent().getClassName());
        // The started activity receives the tapped trip itself as its trip extra.
        assertEquals(saved, open.getParcelableExtra("tripData"));

        // A corrupted trip asks first instead of opening the trip view.
        list.getListView().performItemClick(null, position(corrupted), corrupted.getTripId());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This trip is corrupted. Open its folder?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, folder.getAction());
        // Confirming opens the trip's own folder, named by its id under Trips.
        assertTrue(folder.getDataString(), folder.getDataString().endsWith("/Trips/" + corrupted.getTripId()));

        // Once the logger counts as running, a tap only shows a toast and starts nothing.
        setServiceRunning(true);
        list.getListView().performItemClick(null, position(saved), saved.getTripId());
        assertEquals("Trips cannot be viewed while recording.", lastToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void selectedTripsAreDeletedOnlyAfterConfirmation() throws Exception {
        Trip first = storeTrip(NOV_10, 3, null, TripStatus.NEW);
        Trip second = storeTrip(DEC_5, 3, null, TripStatus.NEW);
        showTrips();
        ListView view = list.getListView();
        // Checking rows starts the list's choice action mode, which the list keeps in a private
        // AbsListView field read below.
        view.setItemChecked(position(first), true);
        view.setItemChecked(position(second), true);
        Field field = AbsListView.class.getDeclaredField("mChoiceActionMode");
        field.setAccessible(true);
        ActionMode mode = (ActionMode) field.get(view);
        // The subtitle counts the checked trips.
        assertEquals("2 trips selected", mode.getSubtitle().toString());

        mode.getMenu().performIdentifierAction(R.id.trip_delete, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete 2 trip(s)?", shadowOf(dialog).getMessage().toString());
        // Cancelling deletes nothing, so both trips stay in the database.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals(2, statuses().size());

        // Checking a row again yields an action mode, read afresh from the field, for the second
        // attempt.
        view.setItemChecked(position(first), true);
        mode = (ActionMode) field.get(view);
        mode.getMenu().performIdentifierAction(R.id.trip_delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed deletion is waited for through its toast; afterwards one trip remains and
        // the first trip's log file is gone from its folder.
        waitFor(() -> "Trips deleted.".equals(lastToast()));
        assertEquals(1, statuses().size());
        assertFalse(new File(new File(VideoStorage.getInstance().getTripsDir(), String.valueOf(first.getTripId())), "trip_log.db").exists());
    }

    @Test
    public void menuMovesToRecordAndRebuildsTripsFromTheirLogs() throws Exception {
        Trip trip = storeTrip(NOV_10, 4, null, TripStatus.NEW);
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                new File(VideoStorage.getInstance().getRootDir(), "trips.db").getPath(), null, 0)) {
            // With the stored distance and tag flag zeroed, only a rebuild from the log can
            // restore them.
            db.execSQL("UPDATE trips SET distance = 0, has_tags = 0");
        }
        showTrips();
        MenuBuilder menu = new MenuBuilder(activity);
        list.onCreateOptionsMenu(menu, activity.getMenuInflater());
        // The rebuild shows a progress dialog that is dismissed when it finishes.
        menu.performIdentifierAction(R.id.action_rebuild_trips, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        try (SQLiteDatabase db = tripsDb()) {
            List<String> row = row(db, "SELECT distance, has_tags FROM trips WHERE _id=?", String.valueOf(trip.getTripId()));
            // The rebuild measures the log's own coordinates. Each step of 0.001 degree in both
            // directions is about 131 m at that latitude, so three steps come to about 392 m,
            // within 1 m of 392.3 and unlike the 333.6 m that storeTrip wrote.
            assertEquals(392.3, Double.parseDouble(row.get(0)), 1);
            // has_tags comes back as 1 because the fix at index 1 is tagged.
            assertEquals("1", row.get(1));
        }

        // The record item moves the pager back to page 0.
        menu.performIdentifierAction(R.id.action_record, 0);
        idle(1000);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void tripViewResultsDeleteOrMarkCorrupted() throws Exception {
        Trip first = storeTrip(NOV_10, 3, null, TripStatus.NEW);
        Trip second = storeTrip(DEC_5, 3, null, TripStatus.NEW);
        showTrips();
        list.getListView().performItemClick(null, position(first), first.getTripId());
        Intent open = shadowOf(activity).getNextStartedActivity();
        // A result of 600 for the first trip deletes it, leaving one row in the table.
        shadowOf(activity).receiveResult(open, 600, new Intent().putExtra("tripID", first.getTripId()));
        waitFor(() -> statuses().size() == 1);

        list.getListView().performItemClick(null, position(second), second.getTripId());
        open = shadowOf(activity).getNextStartedActivity();
        // A result of 500 marks the second trip CORRUPTED and shows the corrupted dialog for it.
        shadowOf(activity).receiveResult(open, 500, new Intent().putExtra("tripID", second.getTripId()));
        // The remaining trip is the only row, so index 0 is the second trip.
        waitFor(() -> statuses().get(0).equals("CORRUPTED"));
        assertEquals("This trip is corrupted. Open its folder?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
