/*
 * Runs inside saveTripWithCallback's transaction and deletes the selected video files and their
 * trip_videos rows. It updates the trip's video flag and size as it goes and reports whether every
 * selected part is gone.
 */
package pl.com.evviria.carassistant.engine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Collection;

import org.roboguice.shaded.goole.common.base.Function;

import pl.com.evviria.carassistant.engine.model.Trip;
import pl.com.evviria.carassistant.engine.model.VideoPart;
import pl.com.evviria.carassistant.util.Strings;

final class VideoDeleteFunction implements Function<SQLiteDatabase, Boolean> {

    private final TripEventRegistry manager;
    private final Collection<VideoPart> videos;
    private final Trip trip;

    private VideoDeleteFunction(TripEventRegistry manager, Collection<VideoPart> selected, Trip trip) {
        this.manager = manager;
        this.videos = selected;
        this.trip = trip;
    }

    public static Function<SQLiteDatabase, Boolean> create(TripEventRegistry manager, Collection<VideoPart> selected, Trip trip) {
        return new VideoDeleteFunction(manager, selected, trip);
    }

    @Override
    public final Boolean apply(SQLiteDatabase database) {
        // Stays null until a part is handled, so an empty collection returns null.
        Boolean deleted = null;
        for (VideoPart video : videos) {
            File videoFile = new File(manager.tripFiles.getTripDir(trip), video.getFileName());
            boolean videoFileDeleted = videoFile.delete();
            // A file counts as deleted if it was removed now or was already missing, and only then
            // is its row deleted by begins.
            if (videoFileDeleted || !videoFile.exists()) {
                database.delete("trip_videos", "begins=?", Strings.toStringArray(video.getTimestamp()));
                // hasVideo is re-queried after each deletion, so it reflects the rows left in this
                // transaction.
                Cursor cursor = database.rawQuery("SELECT * FROM trip_videos where trip_id=?",
                        new String[]{String.valueOf(trip.getTripId())});
                trip.setHasVideo(cursor.getCount() > 0);
                cursor.close();
                trip.setSize(manager.tripFiles.getTripSize(trip));
                videoFileDeleted = true;
            }
            // Returns true only if every part was deleted. For example, results true, false, true
            // give false, and later parts are still tried after a failure.
            deleted = videoFileDeleted && (deleted == null ? true : deleted);
        }
        return deleted;
    }
}
