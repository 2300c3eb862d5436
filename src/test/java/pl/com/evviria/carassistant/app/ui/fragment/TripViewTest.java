/*
 * Drives the trip viewer activity under Robolectric and checks each of its pages: summary, tags,
 * map and video. It also checks the options menu and the failure exits. Every test stores a trip
 * through AppTest helpers, then opens the activity with that trip in the "tripData" extra. It
 * finds the wanted page among the support fragments and reads back views, started intents or the
 * trips database. A test that opens a second trip first pauses, stops and destroys the first
 * controller, so only one viewer's fragments are live when page() searches.
 */
package pl.com.evviria.carassistant.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuBuilder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import pl.com.evviria.carassistant.AppTest;
import pl.com.evviria.carassistant.KnownPlaces;
import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.app.CarAssistantTagViewActivity;
import pl.com.evviria.carassistant.app.CarAssistantTripViewActivity;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripStatus;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;

@Config(shadows = KnownPlaces.class)
public class TripViewTest extends AppTest {
    /**
     * Fixed trip start time, in milliseconds, that every stored trip is built from; later trips
     * add an offset so they don't share a start.
     */
    private static final long START = new GregorianCalendar(2026, 11, 5, 8, 0).getTimeInMillis();

    private ActivityController<CarAssistantTripViewActivity> controller;
    private CarAssistantTripViewActivity view;

    /**
     * Stores a trip that has video, one tag, a map route and two video parts; the tests below
     * count on these.
     */
    private Trip tripWithVideo() throws Exception {
        return storeVideoTrip(START, false, 1, 1);
    }

    /**
     * setup() runs create, start and resume. The idle afterwards lets the pages finish their
     * background loading before a test looks at them.
     */
    private void open(Trip trip) {
        Intent intent = new Intent(app, CarAssistantTripViewActivity.class).putExtra("tripData", trip);
        controller = Robolectric.buildActivity(CarAssistantTripViewActivity.class, intent).setup();
        view = controller.get();
        idle(100);
    }

    /**
     * Returns the first attached fragment of the given class and fails the test at once if the
     * viewer didn't add that page.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : view.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type);
    }

    /**
     * Reads a TextView's text by id; the view must be a TextView or the cast throws.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The tab count follows what the trip holds: a trip with video gets all four tabs, while a NEW
     * trip without a log gets only Summary.
     */
    @Test
    public void pagesFollowWhatTheTripHas() throws Exception {
        open(tripWithVideo());
        ActionBar bar = view.getSupportActionBar();
        assertEquals(4, bar.getTabCount());
        assertEquals("Summary", bar.getTabAt(0).getText());
        assertEquals("Tags", bar.getTabAt(1).getText());
        assertEquals("Map", bar.getTabAt(2).getText());
        assertEquals("Video", bar.getTabAt(3).getText());
        // The first viewer is destroyed before the second opens, so its fragments can't be found
        // by the next open.
        controller.pause().stop().destroy();

        open(storeTrip(START + 100000, 0, null, TripStatus.NEW));
        assertEquals(1, view.getSupportActionBar().getTabCount());
    }

    /**
     * Checks that the summary formats the trip's figures and addresses, and that notes and the
     * keep flag are written back when the activity is destroyed.
     */
    @Test
    public void summaryShowsTheTripAndSavesNotesAndKeep() throws Exception {
        Trip trip = tripWithVideo();
        open(trip);
        View summary = page(TripSummaryFragment.class).getView();
        // The end address is resolved after the other fields, so the test waits for it to become
        // visible before reading anything.
        waitFor(() -> summary.findViewById(R.id.textViewToAddress).getVisibility() == View.VISIBLE);
        assertEquals("0.56 km", text(summary, R.id.textViewTripDistance));
        assertEquals("00:01:00", text(summary, R.id.textViewTripDuration));
        assertEquals("33 km/h", text(summary, R.id.TextViewAverageSpeed));
        assertEquals("90 km/h", text(summary, R.id.textViewMaximumSpeed));
        assertTrue(text(summary, R.id.textViewTripStartDate).startsWith("Dec 5, 2026"));
        assertEquals("Main St 0, Warsaw, Poland", text(summary, R.id.textViewFromAddress));
        assertEquals("Main St 5, Warsaw, Poland", text(summary, R.id.textViewToAddress));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.checkBoxKeepTrip).getVisibility());

        ((EditText) summary.findViewById(R.id.editTextNotes)).setText("Nice drive");
        ((CheckBox) summary.findViewById(R.id.checkBoxKeepTrip)).setChecked(true);
        // Destroying the activity is what triggers the save; the write finishes later, so the
        // notes column is polled until it appears.
        controller.pause().stop().destroy();
        waitFor(() -> {
            try (SQLiteDatabase db = tripsDb()) {
                return "Nice drive".equals(row(db, "SELECT notes FROM trips").get(0));
            }
        });
        try (SQLiteDatabase db = tripsDb()) {
            // Addresses are shown comma-separated but stored with semicolons, and a checked keep
            // box is stored as "1".
            assertEquals(java.util.Arrays.asList("1", "Main St 0;Warsaw;Poland"), row(db, "SELECT keep, start_address FROM trips"));
        }
    }

    /**
     * The grid holds the trip's single tag, taken 10 s after the start. Clicking it opens the tag
     * viewer with that tag in "tripLogData".
     */
    @Test
    public void tagsShowTheTaggedPlacesAndOpenOne() throws Exception {
        open(tripWithVideo());
        GridView grid = (GridView) page(TripTagsFragment.class).getView().findViewById(R.id.gridViewTags);
        assertEquals(1, grid.getAdapter().getCount());
        Tag tag = (Tag) grid.getAdapter().getItem(0);
        assertEquals(START + 10000, tag.getTime());
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(view).getNextStartedActivity();
        assertEquals(CarAssistantTagViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(tag.getTime(), ((Tag) intent.getParcelableExtra("tripLogData")).getTime());
    }

    /**
     * After the map is shown (switcher child 1), it should hold two polylines, the second with
     * four points, and three markers: tagged place, start and a third.
     */
    @Test
    public void mapShowsTheRouteMarkersAndCamera() throws Exception {
        open(tripWithVideo());
        TripMapFragment map = page(TripMapFragment.class);
        waitFor(() -> map.viewSwitcher.getDisplayedChild() == 1);
        GoogleMap google = map.map;
        assertEquals(2, google.polylines.size());
        assertEquals(app.getResources().getColor(R.color.Brown), google.polylines.get(0).getColor());
        assertEquals(app.getResources().getColor(R.color.OrangeRed), google.polylines.get(1).getColor());
        assertEquals(4, google.polylines.get(1).getPoints().size());
        assertEquals(3, google.markers.size());
        assertEquals("Tagged place", google.markers.get(0).options.getTitle());
        assertEquals("Start", google.markers.get(1).options.getTitle());

        // Firing the first camera change fits the camera to the route's latitude span, 52.0 to
        // 52.005. The listener is then removed, so the fit happens only once.
        google.cameraChangeListener.onCameraChange(null);
        assertEquals(52.0, google.camera.bounds.southwest.latitude, 1e-9);
        assertEquals(52.005, google.camera.bounds.northeast.latitude, 1e-9);
        assertNull(google.cameraChangeListener);

        // The tag marker's info window opens the tag viewer. The third marker's info window starts
        // navigation with the route's last point, 52.005,21.005, as the destination.
        google.infoWindowClickListener.onInfoWindowClick(google.markers.get(0));
        assertEquals(CarAssistantTagViewActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        google.infoWindowClickListener.onInfoWindowClick(google.markers.get(2));
        assertTrue(shadowOf(view).getNextStartedActivity().getDataString().contains("daddr=52.005,21.005"));
    }

    /** Opens the trip's video page and gives it its surface. */
    private TripVideoFragment player(Trip trip) throws Exception {
        open(trip);
        TripVideoFragment video = page(TripVideoFragment.class);
        waitFor(() -> video.videoSwitcher.getDisplayedChild() == 1);
        SurfaceView surface = (SurfaceView) video.getView().findViewById(R.id.surfaceViewVideoPlayback);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle(100);
        return video;
    }

    /** Gives the trip's part files this length, in milliseconds. */
    private void partsLast(Trip trip, int parts, int millis) {
        for (int i = 0; i < parts; i++) {
            File file = new File(VideoStorage.getInstance().getTripDir(trip), trip.getTripId() + "-" + i + ".mp4");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        }
    }

    /**
     * The seek bar spans the whole one-minute trip (60000 ms), and the player starts paused. After
     * play and 2 s of idling, progress has moved at least 1.8 s.
     */
    @Test
    public void videoPlaysThePartsAndShowsTheLogAtTheSeekTime() throws Exception {
        TripVideoFragment video = player(tripWithVideo());
        assertEquals(60000, video.seekBar.getMax());
        assertEquals(PlayerState.STATE_PAUSED, video.playerState);

        video.getView().findViewById(R.id.imageButtonTripPlayToogle).performClick();
        assertEquals(PlayerState.STATE_PLAYING, video.playerState);
        idle(2000);
        assertTrue(video.seekBar.getProgress() >= 1800);

        // Seeking to 30 s updates the overlay from the log sample at that time: the speed shown
        // and the Z-acceleration block.
        video.onProgressChanged(video.seekBar, 30000, true);
        idle(100);
        assertEquals("54 km/h", text(video.getView(), R.id.textViewCurrentSpeed));
        assertTrue(video.getCurrentPosition() >= 30000);
        assertEquals(View.VISIBLE, video.getView().findViewById(R.id.linearLayoutBlockAccZ).getVisibility());

        // A second tap pauses with the user-paused state. Seeking while paused still updates the
        // clock, here to the 46th second of the trip.
        video.getView().findViewById(R.id.imageButtonTripPlayToogle).performClick();
        assertEquals(PlayerState.STATE_PAUSED_BY_USER, video.playerState);
        video.onProgressChanged(video.seekBar, 46900, true); // paused in the second part
        assertEquals("Dec 5, 2026, 8:00:46 AM", text(video.getView(), R.id.textViewTripPlayerCurrentTime));
    }

    /**
     * Shifts every stored part 2 s later and makes each part last 1 s. After 1.1 s of playback the
     * first part has ended, so the player has moved to the second part at 25 s.
     */
    @Test
    public void videoPlaysOnIntoTheNextPartAndAgainAfterTheEnd() throws Exception {
        Trip trip = tripWithVideo();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(VideoStorage.getInstance().getRootDir(), "trips.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("UPDATE trip_videos SET begins = begins + 2000"); // the camera started 2 s after the trip
        }
        partsLast(trip, 2, 1000);
        TripVideoFragment video = player(trip);
        video.getView().findViewById(R.id.imageButtonTripPlayToogle).performClick();
        idle(1100); // into the second part, which starts 25 s after the first
        assertTrue(String.valueOf(video.getCurrentPosition()), video.getCurrentPosition() >= 25000 && video.getCurrentPosition() < 26000);
        controller.pause().stop().destroy();

        // A single 1 s part ends after 1.1 s. Tapping play after completion starts playback again
        // rather than leaving the player stopped.
        trip = storeVideoTrip(START + 100000, false, 1);
        partsLast(trip, 1, 1000);
        video = player(trip);
        video.getView().findViewById(R.id.imageButtonTripPlayToogle).performClick();
        idle(1100);
        assertEquals(PlayerState.STATE_PLAYBACK_COMPLETED, video.playerState);
        video.getView().findViewById(R.id.imageButtonTripPlayToogle).performClick();
        assertTrue(video.mediaPlayer.isPlaying());
    }

    /**
     * With video, the share item sends both part files in one ACTION_SEND_MULTIPLE intent, and
     * open-folder points at the trip's own directory.
     */
    @Test
    public void menuDeletesOpensFolderAndSharesVideos() throws Exception {
        Trip trip = tripWithVideo();
        open(trip);
        MenuBuilder menu = new MenuBuilder(view);
        view.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.trip_video_share).isVisible());
        menu.performIdentifierAction(R.id.trip_video_share, 0);
        Intent share = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        menu.performIdentifierAction(R.id.trip_open_folder, 0);
        assertTrue(shadowOf(view).getNextStartedActivity().getDataString().endsWith("/Trips/" + trip.getTripId()));

        // Confirming delete finishes the viewer with result code 600 and the deleted trip's id in
        // "tripID".
        menu.performIdentifierAction(R.id.trip_delete, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(view.isFinishing());
        assertEquals(600, shadowOf(view).getResultCode());
        assertEquals(trip.getTripId(), shadowOf(view).getResultIntent().getLongExtra("tripID", 0));
        controller.pause().stop().destroy();

        // A trip without video hides the share item.
        open(storeTrip(START + 100000, 0, null, TripStatus.NEW));
        menu = new MenuBuilder(view);
        view.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.trip_video_share).isVisible());
    }

    /**
     * Result code 500 covers three cases: an explicit null trip, no extra at all, and a trip whose
     * log can't be opened. In the last case the trip's id is also returned.
     */
    @Test
    public void missingOrBrokenTripsFinishWithResult500() throws Exception {
        controller = Robolectric.buildActivity(CarAssistantTripViewActivity.class,
                new Intent(app, CarAssistantTripViewActivity.class).putExtra("tripData", (Trip) null)).create();
        view = controller.get();
        assertTrue(view.isFinishing());
        assertEquals(500, shadowOf(view).getResultCode());
        view = Robolectric.buildActivity(CarAssistantTripViewActivity.class, new Intent(app, CarAssistantTripViewActivity.class)).create().get();
        assertEquals(500, shadowOf(view).getResultCode());

        Trip trip = storeTrip(START, 1, null, TripStatus.NEW); // a map page and no tags page
        // The log file is replaced by a directory of the same name, so opening it as a database
        // fails while the trip row itself stays valid.
        File log = new File(VideoStorage.getInstance().getTripDir(trip), "trip_log.db");
        log.delete();
        log.mkdirs();
        open(trip);
        waitFor(() -> view.isFinishing());
        assertEquals(500, shadowOf(view).getResultCode());
        assertEquals(trip.getTripId(), shadowOf(view).getResultIntent().getLongExtra("tripID", 0));
    }
}
