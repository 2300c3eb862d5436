/*
 * Robolectric tests of dashcam video recording in TripLoggerService and of the storage limit on
 * stored videos. Recording is checked through the shadow recorder's output path and size cap, and
 * through the trip_videos rows that parts() reads back. The limit tests seed trips with videos of
 * given sizes in KB, set a limit in MB and start a recording. The recording deletes the oldest
 * parts that are not kept until the total fits, or stops itself when that cannot be done.
 */
package pl.com.evviria.carassistant.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

import pl.com.evviria.carassistant.AppTest;
import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.storage.VideoStorage;

public class VideoTripTest extends AppTest {
    /**
     * GregorianCalendar counts months from zero, so 10 and 11 are the eleventh and twelfth months
     * the names refer to.
     */
    private static final long NOV_10 = new GregorianCalendar(2026, 10, 10, 8, 0).getTimeInMillis();
    private static final long DEC_1 = new GregorianCalendar(2026, 11, 1, 8, 0).getTimeInMillis();

    /**
     * Turns video on with camera 1 and waits, because mediaRecorder is set only some time after
     * the recording starts.
     */
    private TripLoggerService startVideoRecording() throws Exception {
        prefs.edit().putBoolean("setting_tracking_video_enabled", true).putString("setting_camera_id", "1").commit();
        TripLoggerService s = startRecording();
        waitFor(() -> s.mediaRecorder != null);
        return s;
    }

    /**
     * Lists a trip's parts by name in part order, adding " (no end)" to a row whose ends is not
     * greater than begins, so an unfinished part fails a list comparison.
     */
    private List<String> parts(Trip trip) {
        List<String> parts = new ArrayList<>();
        try (SQLiteDatabase db = tripsDb();
             Cursor c = db.rawQuery("SELECT name, ends > begins FROM trip_videos WHERE trip_id=? ORDER BY number",
                     new String[]{String.valueOf(trip.getTripId())})) {
            while (c.moveToNext()) {
                parts.add(c.getString(0) + (c.getInt(1) == 1 ? "" : " (no end)"));
            }
        }
        return parts;
    }

    private void stopFromTheTab() throws Exception {
        activity.findViewById(pl.com.evviria.carassistant.R.id.buttonBeginTracking).performClick();
        stopService();
        waitFor(() -> lastToast() != null && lastToast().startsWith("Trip recording stopped"));
    }

    @Test
    public void recordingWritesPartsAndRollsOverAtTheSizeLimit() throws Exception {
        TripLoggerService s = startVideoRecording();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        String dir = VideoStorage.getInstance().getTripDir(s.trip).getPath();
        long id = s.trip.getTripId();
        assertEquals(new File(dir, id + "-0.mp4").getPath(), shadowOf(s.mediaRecorder).getOutputPath());
        // 20L << 20 is 20,971,520 bytes, a 20 MB cap per part.
        assertEquals(20L << 20, shadowOf(s.mediaRecorder).getMaxFileSize());

        // The pauses give each part some length; the expected names carry no " (no end)", so ends
        // must come out above begins.
        Thread.sleep(20);
        // Reporting the size cap as reached makes the service roll over to part 1 with a new
        // output file.
        s.onInfo(s.mediaRecorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
        waitFor(() -> s.currentSegment.getIndex() == 1);
        assertEquals(new File(dir, id + "-1.mp4").getPath(), shadowOf(s.mediaRecorder).getOutputPath());
        Thread.sleep(20);
        stopFromTheTab();

        List<String> expected = new ArrayList<>();
        expected.add(id + "-0.mp4");
        expected.add(id + "-1.mp4");
        assertEquals(expected, parts(s.trip));
        try (SQLiteDatabase db = tripsDb()) {
            assertEquals("1", row(db, "SELECT has_video FROM trips WHERE _id=?", String.valueOf(id)).get(0));
        }
    }

    @Test
    public void callPausesAndResumesTheVideo() throws Exception {
        TripLoggerService s = startVideoRecording();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing must release the recorder, and going idle must start a second part, so the
        // stopped trip holds two rows.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("Video recording paused for the call.", lastToast());
        waitFor(() -> s.mediaRecorder == null);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("Video recording resumed.", lastToast());
        waitFor(() -> s.mediaRecorder != null && s.currentSegment.getIndex() == 1);
        stopFromTheTab();
        assertEquals(2, parts(s.trip).size());
    }

    @Test
    public void storageLimitDeletesTheOldestUnkeptVideos() throws Exception {
        // The second argument keeps a trip: this one is the oldest of all but must survive. After
        // the 900 KB part goes, 1672 KB remain of the 2048 KB a 2 MB limit allows, so the deletion
        // ends there.
        Trip kept = storeVideoTrip(NOV_10 - 100000, true, 972);
        Trip oldest = storeVideoTrip(NOV_10, false, 900, 300);
        Trip newer = storeVideoTrip(DEC_1, false, 400);
        prefs.edit().putString("setting_tracking_video_limit", "2").putString("setting_tracking_video_part_limit", "1").commit();
        startRecording(); // 2572 KB stored: deleting the 900 KB part meets the 2 MB limit
        File first = new File(VideoStorage.getInstance().getTripDir(oldest), oldest.getTripId() + "-0.mp4");
        waitFor(() -> !first.exists());
        // A further pause and idle give the cleanup time to go on wrongly; the 300 KB part and the
        // other trips must remain, and recording must go on.
        Thread.sleep(500);
        idle(200);
        assertEquals(java.util.Collections.singletonList(oldest.getTripId() + "-1.mp4"), parts(oldest));
        assertEquals(1, parts(kept).size());
        assertEquals(1, parts(newer).size());
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void storageLimitPassesOverAVideoThatCannotBeDeleted() throws Exception {
        Trip trip = storeVideoTrip(NOV_10, false, 900, 300);
        File stuck = new File(VideoStorage.getInstance().getTripDir(trip), trip.getTripId() + "-0.mp4");
        stuck.delete();
        stuck.mkdir(); // a part the storage refuses to delete
        // A non-empty directory cannot be removed with File.delete; the 900 KB inside keep the
        // total at 1200 KB against the 1024 KB of a 1 MB limit.
        try (FileOutputStream out = new FileOutputStream(new File(stuck, "data"))) {
            out.write(new byte[900 * 1024]);
        }
        prefs.edit().putString("setting_tracking_video_limit", "1").putString("setting_tracking_video_part_limit", "1").commit();
        startRecording(); // 1200 KB stored: deleting the 300 KB part meets the 1 MB limit
        File next = new File(VideoStorage.getInstance().getTripDir(trip), trip.getTripId() + "-1.mp4");
        // The cleanup must move past the stuck part and delete the newer one, leaving only the
        // stuck part's row.
        waitFor(() -> !next.exists());
        assertEquals(java.util.Collections.singletonList(trip.getTripId() + "-0.mp4"), parts(trip));
    }

    @Test
    public void recordingStopsWhenTheLimitCannotBeMet() throws Exception {
        // The only video is kept, and its 1200 KB exceed the 1024 KB of a 1 MB limit, so nothing
        // can be deleted and the service must stop itself, leaving the part in place.
        Trip kept = storeVideoTrip(NOV_10, true, 1200);
        prefs.edit().putString("setting_tracking_video_limit", "1").putString("setting_tracking_video_part_limit", "1").commit();
        startRecording();
        waitFor(() -> shadowOf(app).getNextStoppedService() != null);
        stopService();
        waitFor(() -> "Trip recording stopped: storage limit reached.".equals(lastToast()));
        assertEquals(1, parts(kept).size());
    }
}
