/*
 * Turns trip_videos rows into VideoPart objects and collects them into the caller's SparseArray,
 * keyed by part index.
 */
package pl.com.evviria.carassistant.engine;

import android.database.Cursor;
import android.util.SparseArray;

import pl.com.evviria.carassistant.engine.db.CursorProcessor;
import pl.com.evviria.carassistant.engine.model.VideoPart;

final class TripVideoCursorReader extends CursorProcessor<VideoPart> {

    final TripEventRegistry manager;
    final SparseArray<VideoPart> videos;

    TripVideoCursorReader(TripEventRegistry manager, Cursor videosCursor, SparseArray<VideoPart> videos) {
        super(videosCursor, false);
        this.manager = manager;
        this.videos = videos;
    }

    /**
     * Column positions follow the trip_videos table order: column 0 is the id, column 1 is
     * skipped, and columns 4 and 5 fill the timestamp and start time.
     */
    @Override
    public final VideoPart readRow(Cursor cursor) {
        VideoPart part = new VideoPart(cursor.getLong(0));
        part.setFileName(cursor.getString(2));
        part.setIndex(cursor.getInt(3));
        part.setTimestamp(cursor.getLong(4));
        part.setStartTime(cursor.getLong(5));
        return part;
    }

    /**
     * Parts are stored under their index, so a later row with the same index replaces the earlier
     * one.
     */
    @Override
    public final void handleRow(VideoPart part) {
        videos.append(part.getIndex(), part);
    }
}
