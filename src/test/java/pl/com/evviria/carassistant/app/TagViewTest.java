/*
 * Opens the tag view activity the way the tags page does, with a trip and one of its tags in the
 * intent, and checks what the view shows and what its menu starts. open stores a three-fix trip
 * and reads back its only tagged fix, at index 1: 52.001, 21.001 at 5 m/s. It can write a small
 * photo for that fix and can drop the location from the intent's copy of it. The KnownPlaces
 * geocoder turns that fix into a fixed street address.
 */
package pl.com.evviria.carassistant.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import pl.com.evviria.carassistant.AppTest;
import pl.com.evviria.carassistant.KnownPlaces;
import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.TripLogReader;
import pl.com.evviria.carassistant.engine.model.Tag;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.TripStatus;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;

@Config(shadows = KnownPlaces.class)
public class TagViewTest extends AppTest {
    /**
     * The base start time; each open adds 100 s for every earlier open, so a second open in one
     * test stores a different trip.
     */
    private static final long START = new GregorianCalendar(2026, 11, 5, 8, 0).getTimeInMillis();

    private Trip trip;
    private CarAssistantTagViewActivity view;
    private MenuBuilder menu;
    private int opened;

    /** Opens the tag view as the Tags page does, for the trip's tag, with or without its image and fix. */
    private void open(boolean image, boolean located) throws Exception {
        trip = storeTrip(START + opened++ * 100000L, 3, null, TripStatus.NEW);
        TripLogReader reader = new TripLogReader(trip, app);
        Tag tag = reader.readAllTagged().get(0);
        reader.close();
        if (image) {
            try (FileOutputStream out = new FileOutputStream(VideoStorage.getInstance().getTagFile(trip, tag))) {
                // Any valid PNG at the tag's file path serves as the tag's photo here.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        if (!located) {
            // Only the copy passed in the intent loses its location; the stored log keeps it.
            tag.setLocation(null);
        }
        Intent intent = new Intent(app, CarAssistantTagViewActivity.class).putExtra("tripData", trip).putExtra("tripLogData", tag);
        view = Robolectric.buildActivity(CarAssistantTagViewActivity.class, intent).setup().get();
        idle(100);
        // The options menu is built into a MenuBuilder so its items can be checked and fired by
        // id.
        menu = new MenuBuilder(view);
        view.onCreateOptionsMenu(menu);
    }

    private TextView text(int id) {
        return (TextView) view.findViewById(id);
    }

    @Test
    public void viewShowsTheTagWithItsAddressAndPhoto() throws Exception {
        open(true, true);
        assertTrue(text(R.id.textViewTagTime).getText().toString().startsWith("Dec 5, 2026"));
        // 5 m/s × 3.6 = 18 km/h.
        assertEquals("18 km/h", text(R.id.textViewTagSpeed).getText().toString());
        // The address appears only after the lookup finishes, so the test waits for it; latitude
        // 52.001 gives house number 1.
        waitFor(() -> text(R.id.textViewTagAddress).getVisibility() == View.VISIBLE);
        assertEquals("Main St 1, Warsaw, Poland", text(R.id.textViewTagAddress).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.progressBarTagAddress).getVisibility());

        view.findViewById(R.id.imageViewTagPhoto).performClick();
        Intent photo = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, photo.getAction());
        assertEquals("image/*", photo.getType());
        // The photo is opened from the trip's own folder.
        assertEquals(VideoStorage.getInstance().getTripDir(trip), new File(photo.getData().getPath()).getParentFile());
    }

    @Test
    public void tagWithoutFixOrPhotoHidesThoseSections() throws Exception {
        open(false, false);
        assertEquals(View.GONE, view.findViewById(R.id.linearLayoutLocation).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.linearLayoutSpeed).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.imageViewTagPhoto).getVisibility());
        // Without a location there is nothing to navigate to, so the item is hidden.
        assertFalse(menu.findItem(R.id.tag_navigate).isVisible());
        // With neither a photo nor a location, share starts nothing.
        menu.performIdentifierAction(R.id.tag_share, 0);
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void menuNavigatesAndSharesThePhotoOrTheText() throws Exception {
        open(true, true);
        assertTrue(menu.findItem(R.id.tag_navigate).isVisible());
        menu.performIdentifierAction(R.id.tag_navigate, 0);
        // Navigation passes the tag's coordinates as the destination.
        assertTrue(shadowOf(view).getNextStartedActivity().getDataString().contains("daddr=52.001,21.001"));

        menu.performIdentifierAction(R.id.tag_share, 0);
        // Share goes through a chooser, so the actual send intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".tag.png"));

        // A second open in the same test, this time without a photo, makes share fall back to
        // plain text.
        open(false, true);
        menu.performIdentifierAction(R.id.tag_share, 0);
        share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("A place tagged on my trip:"));
    }
}
