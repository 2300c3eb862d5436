/*
 * Drives the main activity's options menu and its back and close behaviour. Each check builds a
 * fresh menu through the activity's own onCreateOptionsMenu, fires an item by id, then reads what
 * the activity started: a page change, an activity intent or a dialog. The recording test relies
 * on AppTest.startRecording having the service running. The last test builds its own controller to
 * take the activity through pause, stop and destroy.
 */
package pl.com.evviria.carassistant.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pl.com.evviria.carassistant.AppTest;
import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;

public class MainMenuTest extends AppTest {

    /**
     * A MenuBuilder filled by the activity stands in for the toolbar menu, so items can be fired
     * directly by id.
     */
    private MenuBuilder menu(CarAssistantMainActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void menuMovesToSettingsReportsAnIssueAndShowsAbout() {
        CarAssistantMainActivity activity = startMain();
        menu(activity).performIdentifierAction(R.id.action_settings, 0);
        idle(1000);
        // Settings is the third page, at index 2.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        menu(activity).performIdentifierAction(R.id.action_report_issue, 0);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, report.getAction());
        assertEquals("https://example.com/report-issue", report.getDataString());

        menu(activity).performIdentifierAction(R.id.action_about, 0);
        idle(100);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(((TextView) about.findViewById(R.id.info_text)).getText().toString().contains("Car Trip Recorder version 1.062"));
        assertTrue(((TextView) about.findViewById(R.id.legal_text)).getText().toString().startsWith("This software is provided as is"));
    }

    @Test
    public void backWhileRecordingGoesHome() throws Exception {
        startRecording();
        // While recording, back sends the user to the home screen and keeps the activity alive
        // instead of finishing it.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closingTheScreenWithoutRecordingBacksUpTheTrips() {
        ActivityController<CarAssistantMainActivity> controller = Robolectric.buildActivity(CarAssistantMainActivity.class).setup();
        idle(100);
        assertFalse(controller.get().isFinishing()); // the Play Services check let it run
        File root = VideoStorage.getInstance().getRootDir();
        assertTrue(new File(root, "trips.db").exists());
        controller.pause().stop().destroy();
        // Destroying the screen with no recording copies the trips database to a backup of the
        // same length.
        assertTrue(new File(root, "trips.db.backup").exists());
        assertEquals(new File(root, "trips.db").length(), new File(root, "trips.db.backup").length());
    }
}
